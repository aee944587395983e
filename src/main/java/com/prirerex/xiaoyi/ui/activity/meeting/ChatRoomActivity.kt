/*
 * Shows one conversation, taken from the ChatInfo passed in the launching intent, inside a
 * ChatLayout, and adds a back button, a settings button, a group-member picker for mentions and a
 * banner for unread mentions. initView reads the ChatInfo first, and everything else hangs off the
 * listeners it sets up there. For group conversations, the mention list is copied from the SDK
 * conversation into mChatInfo. Each banner click then consumes the newest mention and redraws the
 * banner through updateAtInfoLayout and getAtInfoType. RxBus events update the title or close the
 * screen, and onDestroy exits the chat.
 */
package com.prirerex.xiaoyi.ui.activity.meeting

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.event.QuitGroupEvent
import com.prirerex.xiaoyi.event.SetGroupNameEvent
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.hwangjr.rxbus.annotation.Subscribe
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMGroupAtInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import java.io.Serializable

class ChatRoomActivity:BaseActivity() {
    /**
     * Set only in initView. If it is null there, initView returns before any listener or layout
     * setup, so the later uses with !! are reached only after that check has passed.
     */
    var mChatInfo: ChatInfo? = null
    /**
     * Holds the plain member role (200) until the member lookup replaces it with the user's role.
     */
    var mRoleType = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER

    override fun layoutId(): Int {
        return R.layout.activity_chart_room
    }

    override fun initData() {

    }

    override fun initView() {
        val bundle = intent.extras
        // A missing bundle or missing key leaves this null; a value of another type would make the
        // cast throw.
        mChatInfo = bundle?.getSerializable(Constants.CHAT_INFO) as ChatInfo?
        if (mChatInfo == null){ return;}
        findViewById<ImageView>(R.id.msgIv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<ImageView>(R.id.setIv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val userIds = ArrayList<String>()
                // The user id is stored as an int and sent as a string. Only the first returned
                // member is read, and its role is passed to the settings screen as mRoleType. No
                // member means the user is no longer in the group, and the screen is not opened.
                userIds.add(MMKVUtil.decodeInt("SP_KEY_ID").toString())
                // The lookup is asynchronous and runs on every tap, so the role is fetched fresh
                // each time before the settings screen opens.
                V2TIMManager.getGroupManager().getGroupMembersInfo(mChatInfo?.getId(), userIds, object : V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> {
                    override fun onSuccess(memberInfos: List<V2TIMGroupMemberFullInfo>?) {
                        val memberInfo = memberInfos?.firstOrNull() ?: return ToastUtils.showShort("您已不在该群聊中")
                        mRoleType = memberInfo.role
                                // The settings screen reads the group id and role under the keys
                                // "mGroupID" and "mRoleType".
                                startActivity(Intent(this@ChatRoomActivity, GroupChatSettingsActivity::class.java)
                                        .putExtra("mGroupID", mChatInfo?.id)
                                        .putExtra("mRoleType", mRoleType))

                    }

                    override fun onError(code: Int, desc: String?) {
                        ToastUtils.showShort(desc)
                    }
                })
            }

        })

        // The layout is built with defaults and then bound to this conversation. Its own title bar
        // is hidden because the activity's chart_title view shows the chat name instead.
        findViewById<ChatLayout>(R.id.chat_layout).initDefault();
        findViewById<ChatLayout>(R.id.chat_layout).setChatInfo(mChatInfo)
        findViewById<TextView>(R.id.chart_title).text = mChatInfo?.chatName
        findViewById<ChatLayout>(R.id.chat_layout).titleBar.setVisibility(View.GONE)
        findViewById<ChatLayout>(R.id.chat_layout).messageLayout.setOnItemClickListener(object :
            MessageLayout.OnItemClickListener{
            override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {

                if (messageInfo == null) {
                    return
                }
                val chatInfo = com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo()
                chatInfo.id  = messageInfo.fromUser

            }

            override fun onMessageLongClick(
                view: View?,
                position: Int,
                messageInfo: MessageInfo?
            ) {

                findViewById<ChatLayout>(R.id.chat_layout).messageLayout
                    .showItemPopMenu(position - 1, messageInfo, view)
            }

        })

        findViewById<ChatLayout>(R.id.chat_layout).inputLayout.setStartActivityListener(object :
            InputLayout.onStartActivityListener {
            // Called when the input layout needs a group member to mention. The group's id and
            // name are passed as a serialized GroupInfo, and request code 1 is matched in
            // onActivityResult.
            override fun onStartGroupMemberSelectActivity() {
                val intent = Intent(this@ChatRoomActivity,
                    StartGroupMemberSelectActivity::class.java)
                val groupInfo = GroupInfo()
                groupInfo.id = mChatInfo!!.id
                groupInfo.chatName = mChatInfo!!.chatName
                intent.putExtra("groupInfo", groupInfo as Serializable)

                startActivityForResult(intent, 1)
            }
        })
        // Only group conversations load mention data; for other types the banner is left as the
        // layout set it.
        if (mChatInfo != null && mChatInfo!!.type == V2TIMConversation.V2TIM_GROUP) {
            val conversation =
                V2TIMManager.getConversationManager().getConversation(mChatInfo!!.id)
            if (conversation != null) {
                if (mChatInfo != null) {
                    mChatInfo!!.atInfoList = conversation.groupAtInfoList
                }
                // Captured once here, so every later banner click uses this same last message,
                // even if newer messages arrive.
                val lastMessage: V2TIMMessage? = conversation.lastMessage
                updateAtInfoLayout()
                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Mentions are consumed from the end of the list, one per click.
                            // Clicking with an already empty list only hides the banner.
                            val list = mChatInfo?.atInfoList as ArrayList<V2TIMGroupAtInfo>
                            if (list.isEmpty()) {
                                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout().setVisibility(View.GONE)
                                return
                            }
                            // Loads the messages for the newest mention's seq up to lastMessage.
                            // Example: with seqs [10, 25], the first click handles 25 and leaves
                            // [10], and the second click handles 10 and leaves an empty list, so
                            // updateAtInfoLayout then hides the banner.
                            findViewById<ChatLayout>(R.id.chat_layout).getChatManager().getAtInfoChatMessages(list[list.size - 1].seq,lastMessage, object : IUIKitCallBack {
                                override fun onSuccess(data: Any) {
                                    // Both calls use the seq as the list position; the offset of 0
                                    // puts that row at the top of the view.
                                    findViewById<ChatLayout>(R.id.chat_layout).getMessageLayout()
                                        .scrollToPosition(list[list.size - 1].seq.toInt())
                                    (findViewById<ChatLayout>(R.id.chat_layout).getMessageLayout()
                                        .layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                        list[list.size - 1].seq.toInt(),
                                        0
                                    )
                                    // The shortened list is written back so the next click and the
                                    // banner both see that this mention is consumed.
                                    list.removeAt(list.size - 1)
                                    if (mChatInfo != null) {
                                        mChatInfo!!.atInfoList = list
                                    }
                                    updateAtInfoLayout()
                                }

                                override fun onError(module: String, errCode: Int, errMsg: String) {

                                }
                            })
                        }
                    })
            }
        }
    }

    /**
     * Redraws the banner from the current mention list: code 0 hides it, and codes 1 to 3 show
     * text for "mentioned me", "mentioned all" or both. Called after the list is first loaded and
     * after each consumed mention.
     */
    fun updateAtInfoLayout() {
        when (getAtInfoType(mChatInfo!!.getAtInfoList())) {
            0 -> findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                .visibility = View.GONE
            1 -> {
                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                    .visibility = View.VISIBLE
                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                    .setText("[有人@我]")
            }
            2 -> {
                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                    .visibility = View.VISIBLE
                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                    .setText("[@所有人]")
            }
            3 -> {
                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                    .visibility = View.VISIBLE
                findViewById<ChatLayout>(R.id.chat_layout).getAtInfoLayout()
                    .text = "[有人@我][@所有人]"
            }
        }
    }

    /**
     * Returns 0 for a null or empty list, or one with no matching atType. It returns 1 if only
     * TIM_AT_ME entries appear, 2 if only TIM_AT_ALL, and 3 if both. Other atType values are
     * ignored. Example: [AT_ME, AT_ALL, AT_ME] gives 3, and [AT_ALL] gives 2.
     */
    private fun getAtInfoType(atInfoList: List<V2TIMGroupAtInfo>?): Int {
        var type = 0
        var includeAtMe = false
        var includeAtAll = false
        if (atInfoList != null && atInfoList.isNotEmpty()) {
            // atType 1: someone mentioned me, 2: mention to everyone
            for (atInfo in atInfoList) {
                if (atInfo.atType == V2TIMGroupAtInfo.TIM_AT_ME) {
                    includeAtMe = true
                } else if (atInfo.atType == V2TIMGroupAtInfo.TIM_AT_ALL) {
                    includeAtAll = true
                }
            }
            // The combined case must be tested first; otherwise a list with both kinds would stop
            // at 2.
            if (includeAtMe && includeAtAll) {
                type = 3
            } else if (includeAtAll) {
                type = 2
            } else if (includeAtMe) {
                type = 1
            }
        }
        return type
    }

    /**
     * Changes only the visible title, not mChatInfo.chatName, so the member picker still receives
     * the name the screen opened with.
     */
    @Subscribe
    fun changeGroupName(event: SetGroupNameEvent) {
        findViewById<TextView>(R.id.chart_title).text = event.groupName
    }
    @Subscribe
    fun quitGroupName(event: QuitGroupEvent) {
       finish()
    }

    override fun start() {
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a member-picker result (request 1) with result code 3 is handled. The chosen name
        // card and user id are inserted into the input box as a mention.
        if (requestCode == 1 && resultCode == 3 && data != null) {
            val id = data.getStringExtra("user_id_select")!!
            val nameCard = data.getStringExtra("user_namecard_select")!!
            findViewById<ChatLayout>(R.id.chat_layout).inputLayout.updateInputText(nameCard, id)
            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Exits the chat in the layout when the screen is destroyed.
        if ( findViewById<ChatLayout>(R.id.chat_layout) != null) {
            findViewById<ChatLayout>(R.id.chat_layout).exitChat()
        }
    }


}
