package com.prirerex.xiaoyi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app as a user opens it, each tab shown and saved as target/screens/<tab>.png.
 * Besides the backend stand-in (AppTest), the IM stand-in is given a group a colleague made with
 * this doctor in it, as the IM service would hold it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample : AppTest() {
    @Test
    fun start() {
        V2TIMManager.getInstance().login("1002", "", null)
        V2TIMManager.getGroupManager().createGroup(V2TIMGroupInfo().apply { groupName = "呼吸科病例讨论" },
            listOf(V2TIMCreateGroupMemberInfo().apply { userID = DOCTOR_ID.toString() }), null)
        val main = launch<MainActivity>()
        val tabs = listOf(R.id.tab_home to "home", R.id.tab_meeting to "meeting", R.id.tab_me to "me")
        for ((id, name) in tabs) {
            main.findViewById<View>(id).performClick()
            when (name) {
                "home" -> idleUntil { (main.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount ?: 0) >= 5 }
                "meeting" -> idleUntil { (main.findViewById<ConversationLayout>(R.id.conversation_layout).conversationList.adapter?.itemCount ?: 0) > 0 }
                else -> idleUntil { main.findViewById<android.widget.TextView>(R.id.user_name).text.isNotEmpty() }
            }
            idleUntil(2000) { true }
            val decor = main.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val out = File("target/screens/$name.png")
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("${out.path}: ${decor.width}x${decor.height}")
        }
    }
}
