/*
 * Robolectric tests for the meeting tab, where group chats from the Tencent IM SDK are listed,
 * opened and managed. Groups and messages are seeded straight through V2TIMManager before
 * MainActivity opens on tab index 1. The tests then read the conversation list, click through
 * ChatRoomActivity, GroupChatSettingsActivity and the screens they start, and hand results back
 * with answer. Outcomes are checked in list titles, member tile ids, toasts and which activities
 * were started.
 */
package com.prirerex.xiaoyi

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.xiaoyi.ui.activity.AllHospitalActivity
import com.prirerex.xiaoyi.ui.activity.MainActivity
import com.prirerex.xiaoyi.ui.activity.meeting.ChatRoomActivity
import com.prirerex.xiaoyi.ui.activity.meeting.GroupChatSettingsActivity
import com.prirerex.xiaoyi.ui.activity.meeting.SetTheGroupNameActivity
import com.prirerex.xiaoyi.ui.activity.meeting.TheMeetingToCreateActivity
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Each test seeds IM state and then calls meeting(); main is set only there, so convs and titles
 * need it to have run.
 */
class MeetingTest : AppTest() {
    private lateinit var main: MainActivity
    private val im get() = V2TIMManager.getInstance()
    /**
     * Looked up afresh on each use from the meeting tab's ConversationLayout.
     */
    private val convs get() = main.findViewById<ConversationLayout>(R.id.conversation_layout).conversationList
    private fun titles() = (0 until convs.adapter!!.itemCount).map { convs.adapter!!.getItem(it).title }

    /** A group [owner] made with [members], as the IM service holds it; returns its ID. */
    private fun seed(name: String, owner: String = "1002", vararg members: String = arrayOf("1001")): String {
        // Logs the session in as the owner and names him 医生 plus his ID, so 1002 shows as 医生1002
        // in the member picker; the session stays logged in as the owner afterwards.
        im.login(owner, "", null)
        im.setSelfInfo(V2TIMUserFullInfo().apply { nickname = "医生$owner" }, null)
        V2TIMManager.getGroupManager().createGroup(V2TIMGroupInfo().apply { groupName = name },
            members.map { V2TIMCreateGroupMemberInfo().apply { userID = it } }, null)
        // Takes the ID from the first conversation, so the newest group must come first, as the
        // list order below also shows.
        return V2TIMManager.getConversationManager().conversationList[0].groupID
    }

    private fun say(gid: String, text: String, vararg at: String) = V2TIMManager.getMessageManager()
        .sendMessage(V2TIMManager.getMessageManager().createTextAtMessage(text, at.toList()), gid, null)

    /**
     * Runs main-looper work due within the next second.
     */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun meeting() {
        // Tab index 1 is the meeting tab.
        main = launch { putExtra("currTabIndex", 1) }
        pause()
    }

    /** The latest toast's text, also for toasts drawn in their own view. */
    private fun shown() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: toast()

    /**
     * View holders exist only for laid-out positions, so the looper settles before the lookup; the
     * !! throws otherwise.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        pause()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Permissions are granted first because, without them, a row tap asks for them and opens no
     * chat.
     */
    private fun openChat(title: String): ChatRoomActivity {
        grantPermissions()
        row(convs, titles().indexOf(title)).performClick()
        return next(main)
    }

    private fun settings(chat: ChatRoomActivity): GroupChatSettingsActivity {
        chat.findViewById<View>(R.id.setIv).performClick()
        return next(chat)
    }

    private fun GroupChatSettingsActivity.tile(pos: Int) = row(findViewById(R.id.role_rc), pos)
    /**
     * Member tiles (type 0) are named by their first member ID and other tiles by type, so an
     * owner's grid ends with tile1 and tile2 and a plain member's with tile1 only.
     */
    private fun GroupChatSettingsActivity.ids() = mAdapter.data.map { if (it.type == 0) it.memberList[0] else "tile${it.type}" }

    /** Runs the screen [from] started for a result and hands its result back. */
    private inline fun <reified T : Activity> answer(from: Activity, act: T.() -> Unit) {
        // The request intent is kept before next runs, since receiveResult needs it to deliver the
        // result.
        val asked = shadowOf(from).peekNextStartedActivity()
        val to = next<T>(from).apply(act)
        // Delivers whatever result code and data the screen set while act ran.
        shadowOf(from).receiveResult(asked, shadowOf(to).resultCode, shadowOf(to).resultIntent)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun groupsListedAndOpenedOnlyWithPermissions() {
        val gid = seed("呼吸科病例讨论")
        seed("儿科会诊")
        meeting()
        // Newest first: the second group seeded heads the list.
        assertEquals(listOf("儿科会诊", "呼吸科病例讨论"), titles())
        row(convs, 1).performClick()
        // A row tap without permissions asks for them; denying all shows the refusal toast and
        // starts no chat.
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("未授权权限，部分功能不能使用", toast())
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == ChatRoomActivity::class.java.name })
        val chat = openChat("呼吸科病例讨论")
        assertEquals(gid, chat.mChatInfo!!.id)
        assertEquals("呼吸科病例讨论", chat.findViewById<TextView>(R.id.chart_title).text)
    }

    @Test
    fun chatShowsMentionSendsTextAndInsertsPickedMember() {
        val gid = seed("病例讨论")
        say(gid, "请林医生看看这张片子", "1001")
        meeting()
        val chat = openChat("病例讨论")
        val layout = chat.findViewById<ChatLayout>(R.id.chat_layout)
        // A message mentioning 1001 shows the mention banner until the banner is clicked.
        assertEquals(View.VISIBLE, layout.atInfoLayout.visibility)
        assertEquals("[有人@我]", layout.atInfoLayout.text)
        layout.atInfoLayout.performClick()
        assertEquals(View.GONE, layout.atInfoLayout.visibility)
        val input = layout.inputLayout.getChildAt(0) as EditText
        // Typing @ starts the member picker; picking 医生1002 turns the input into "@医生1002 " with a
        // trailing space.
        input.append("@")
        answer<StartGroupMemberSelectActivity>(chat) {
            val members = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
            // The picker's content is a ListView; the row whose item equals the nickname is
            // clicked.
            members.performItemClick(null, (0 until members.count).first { members.getItemAtPosition(it) == "医生1002" }, 0)
        }
        assertEquals("@医生1002 ", input.text.toString())
        input.append("收到，明天会诊")
        // The child at index 2 sends; sending clears the input and adds the message after the
        // seeded one.
        layout.inputLayout.getChildAt(2).performClick()
        assertEquals(listOf("请林医生看看这张片子", "@医生1002 收到，明天会诊"), layout.messageLayout.messages.map { it.text })
        assertEquals("", input.text.toString())
    }

    @Test
    fun createGroupChecksNameAndImageThenListsIt() {
        grantPermissions()
        meeting()
        main.click(R.id.signTv)
        val create = next<TheMeetingToCreateActivity>(main)
        create.click(R.id.the_meeting_to_create_save_btn)
        // Save checks the name before the image.
        assertEquals("请输入群名称", toast())
        create.click(R.id.the_meeting_to_create_name_lin)
        answer<SetTheGroupNameActivity>(create) {
            type(R.id.set_the_group_name_et, "新建会诊群")
            click(R.id.set_the_group_save_btn)
        }
        create.click(R.id.the_meeting_to_create_name_lin)
        // Backing out of a second rename keeps the name set before.
        answer<SetTheGroupNameActivity>(create) { onBackPressed() }
        assertEquals("新建会诊群", create.findViewById<TextView>(R.id.the_meeting_name_tv).text.toString())
        create.click(R.id.the_meeting_to_create_save_btn)
        assertEquals("请选择群头像", toast())
        create.click(R.id.the_meeting_to_create_head_portrait_lin)
        val img = File(create.cacheDir, "head.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Answers the picker the head-portrait row started with a 64-byte file.
        shadowOf(create).receiveResult(shadowOf(create).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        create.click(R.id.the_meeting_to_create_save_btn)
        idleUntil { toast() == "创建成功" }
        assertTrue(create.isFinishing)
        assertEquals(listOf("新建会诊群"), titles())
    }

    @Test
    fun ownerAddsColleagueAndRemovesMember() {
        // Seeds 1001 as owner with members 1002 and 1003.
        seed("病例讨论", "1001", "1002", "1003")
        meeting()
        val set = settings(openChat("病例讨论"))
        assertEquals(listOf("1001", "1002", "1003", "tile1", "tile2"), set.ids())
        // Tapping tile2 at position 4 turns on delete marks: the owner's tile shows none, member
        // 1002's shows one.
        set.tile(4).findViewById<View>(R.id.user_img).performClick()
        pause()
        assertEquals(View.GONE, set.tile(0).findViewById<View>(R.id.delete_img).visibility)
        assertEquals(View.VISIBLE, set.tile(1).findViewById<View>(R.id.delete_img).visibility)
        set.tile(1).findViewById<View>(R.id.delete_img).performClick()
        idleUntil { shown() == "删除成员成功" }
        assertEquals(listOf("1001", "1003", "tile1", "tile2"), set.ids())
        // After the removal tile1 sits at position 2; it opens AllHospitalActivity with type 5.
        set.tile(2).findViewById<View>(R.id.user_img).performClick()
        val pick = next<AllHospitalActivity>(set)
        assertEquals(5, pick.intent.getIntExtra("type", 0))
        val right = { pick.findViewById<RecyclerView>(R.id.rv_right) }
        idleUntil { (right().adapter?.itemCount ?: 0) > 0 }
        row(right(), 0).performClick()
        // The first tap swaps the right list's adapter away from ProductRightItemAdapter; the
        // second tap, on the new list, picks the colleague.
        idleUntil { right().adapter !is com.prirerex.xiaoyi.ui.adapter.ProductRightItemAdapter }
        row(right(), 0).performClick()
        pick.click(R.id.btn)
        idleUntil { set.ids().contains("1005") }
        // The new member 1005 is placed before the tiles.
        assertEquals(listOf("1001", "1003", "1005", "tile1", "tile2"), set.ids())
        assertTrue(pick.isFinishing)
    }

    @Test
    fun renameChangesChatTitle() {
        seed("病例讨论")
        meeting()
        val chat = openChat("病例讨论")
        val set = settings(chat)
        set.click(R.id.group_chat_setting_modify_the_group_name_lin)
        val rename = next<SetTheGroupNameActivity>(set)
        rename.type(R.id.set_the_group_name_et, "呼吸科会诊")
        rename.click(R.id.set_the_group_save_btn)
        // The open chat's title follows the new name.
        idleUntil { chat.findViewById<TextView>(R.id.chart_title).text == "呼吸科会诊" }
        assertTrue(rename.isFinishing)
        assertEquals(listOf("呼吸科会诊"), titles())
    }

    @Test
    fun leaveClosesChatAndDropsConversation() {
        seed("甲组讨论")
        seed("乙组讨论")
        meeting()
        val chat = openChat("甲组讨论")
        // A group made while the chat is open moves the opened conversation down the list.
        seed("丙组讨论")
        // seed left the session logged in as 1002, so this logs back in as 1001 before quitting
        // through the screen.
        im.login("1001", "", null)
        val set = settings(chat)
        set.click(R.id.quit_btn)
        idleUntil { shown() == "退出成功" }
        assertTrue(set.isFinishing && chat.isFinishing)
        // Quitting closes settings and chat and drops the group; the other two remain, newest
        // first.
        assertEquals(listOf("丙组讨论", "乙组讨论"), titles())
    }

    @Test
    fun clearHistoryEmptiesTheChat() {
        val gid = seed("病例讨论")
        say(gid, "早上好")
        say(gid, "今天下午三点会诊")
        meeting()
        val chat = openChat("病例讨论")
        assertEquals(2, chat.findViewById<ChatLayout>(R.id.chat_layout).messageLayout.messages.size)
        settings(chat).click(R.id.group_chat_setting_clean_chat_record_lin)
        idleUntil { shown() == "聊天记录已清空" }
        // The cleared conversation stays listed at index 0 but has no last message.
        assertNull(convs.adapter!!.getItem(0).lastMessage)
        assertEquals(0, openChat("病例讨论").findViewById<ChatLayout>(R.id.chat_layout).messageLayout.messages.size)
    }

    @Test
    fun plainMemberCannotRemoveAndEmptyNameIsRefused() {
        val gid = seed("病例讨论", "1002", "1001", "1003")
        meeting()
        val chat = openChat("病例讨论")
        val set = settings(chat)
        // A plain member sees tile1 only, with the owner 1002 first.
        assertEquals(listOf("1002", "1001", "1003", "tile1"), set.ids())
        set.click(R.id.group_chat_setting_modify_the_group_name_lin)
        val rename = next<SetTheGroupNameActivity>(set)
        // An empty name is refused and the screen stays open with the old group name kept.
        rename.click(R.id.set_the_group_save_btn)
        assertEquals("群名不能为空", toast())
        assertTrue(!rename.isFinishing)
        assertEquals(listOf("病例讨论"), titles())

        // Quitting through the SDK leaves the chat open; its settings button then refuses with a
        // toast and starts nothing.
        im.quitGroup(gid, null)
        chat.click(R.id.setIv)
        idleUntil { shown() == "您已不在该群聊中" }
        assertNull(shadowOf(chat).nextStartedActivity)
    }
}
