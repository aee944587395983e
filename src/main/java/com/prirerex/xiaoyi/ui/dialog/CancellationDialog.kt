/*
 * Confirms logging out; confirming dismisses the dialog, deletes the stored token and id from MMKV
 * and finishes the activity's task stack.
 */
package com.prirerex.xiaoyi.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.utils.MMKVUtil

/** Log-out confirmation (SettingActivity's button). */
class CancellationDialog(private val activity: Activity) : Dialog(activity, R.style.CommentDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cancellation)
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        // The dialog is dismissed before signOut so it is not left showing on an activity that is
        // being finished.
        findViewById<TextView>(R.id.commit).setOnClickListener {
            dismiss()
            signOut(activity)
        }
    }

    companion object {
        /** Clears the stored sign-in and closes the app's screens; the app holds no sign-in screen. */
        fun signOut(activity: Activity) {
            MMKVUtil.removeKey("SP_KEY_TOKEN")
            MMKVUtil.removeKey("SP_KEY_ID")
            // Finishes this activity and the ones beneath it in the task that share its affinity.
            activity.finishAffinity()
        }
    }
}
