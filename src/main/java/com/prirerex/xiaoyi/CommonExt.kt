/*
 * Small view and dialog helpers: an empty map factory, full-width bottom dialogs, a click listener
 * that drops taps within 500 ms, and a text watcher that replaces the one it set before.
 */
package com.prirerex.xiaoyi

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText

/**
 * Each call returns a new empty map, so callers never share entries.
 */
fun getCommonMap(context: Context): MutableMap<String, Any> = mutableMapOf()

/**
 * Renamed because both functions would otherwise compile to the same static getCommonMap(Context).
 */
@JvmName("commonMap")
fun Context.getCommonMap() = getCommonMap(this)

fun windowSet(activity: Activity, dialog: Dialog) {
    dialog.window?.apply {
        // Zero padding lets the width set below span the whole screen; a dialog with no window is
        // left unchanged.
        decorView.setPadding(0, 0, 0, 0)
        setLayout(activity.resources.displayMetrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.BOTTOM)
    }
}

fun View.setSafeListener(block: () -> Unit) {
    // Starting at -500 lets the first click through. Clicks at 1000 and 1300 ms run once, because
    // 300 is under 500, and dropped clicks leave last unchanged.
    var last = -500L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            block()
        }
    }
}

fun EditText.setTextChangeListener(block: (String) -> Unit) {
    (tag as? TextWatcher)?.let { removeTextChangedListener(it) }
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Only the user's typing (the field has focus) is reported, not the text a rebinding row sets.
        override fun afterTextChanged(s: Editable?) {
            if (hasFocus()) block(s.toString())
        }
    }
    tag = watcher
    addTextChangedListener(watcher)
}
