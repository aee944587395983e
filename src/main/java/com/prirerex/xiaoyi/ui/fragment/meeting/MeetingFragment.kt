/*
 * Shows the chat UI kit's conversation list with its title bar hidden. Tapping a row asks for
 * storage, camera and audio permissions, then opens ChatRoomActivity for that conversation as a
 * group chat. goChat saves the tapped position and id in shared Constants companion fields. The
 * RxBus handler quitGroupName later uses the saved id to delete that conversation and resets the
 * position to -1. The sign text view opens the meeting-creation screen.
 */
package com.prirerex.xiaoyi.ui.fragment.meeting

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.Constants.Companion.CONVERSATION_ID
import com.prirerex.xiaoyi.Constants.Companion.CONVERSATION_POSITION
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseFragment
import com.prirerex.xiaoyi.event.QuitGroupEvent
import com.prirerex.xiaoyi.ui.activity.meeting.ChatRoomActivity
import com.prirerex.xiaoyi.ui.activity.meeting.TheMeetingToCreateActivity
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.zj.singclick.SingleClick

import io.reactivex.functions.Consumer

import java.io.Serializable

class MeetingFragment : BaseFragment(), View.OnClickListener {

    companion object {

        /**
         * Returns a new fragment whose arguments are an empty bundle, so title is not kept
         * anywhere.
         */
        fun getInstance(title: String): MeetingFragment {
            val fragment = MeetingFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var loadsir: LoadService<Any>? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_meeting
    }

    override fun lazyLoad() {
        loadData()
    }

    @SuppressLint("CheckResult")
    override fun initView() {
        // view!! assumes initView runs once the fragment's view exists; before that it throws.
        view!!.findViewById<TextView>(R.id.signTv).setOnClickListener(this)
        // initDefault sets up the layout before its conversationList is read on the next line.
        view!!.findViewById<ConversationLayout>(R.id.conversation_layout).initDefault()
        mConversationList =
            view!!.findViewById<ConversationLayout>(R.id.conversation_layout).conversationList
        (view!!.findViewById<ConversationLayout>(R.id.conversation_layout)
            .findViewById<View>(R.id.conversation_title) as TitleBarLayout).visibility =
            View.GONE
        // The click listener is attached only if the list already has an adapter at this point;
        // otherwise taps open nothing.
        if (mConversationList?.adapter != null) {
            mConversationList?.adapter?.setOnItemClickListener(object :
                ConversationListLayout.OnItemClickListener {
                override fun onItemClick(
                    view: View?,
                    position: Int,
                    conversationInfo: ConversationInfo?
                ) {
                    RxPermissions(this@MeetingFragment)
                        .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.RECORD_AUDIO
                        )
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(aBoolean: Boolean?) {
                                // RxPermissions emits true only when all four permissions are
                                // granted, so denying any one shows the toast instead of opening
                                // the chat.
                                if (aBoolean!!) {
                                    goChat(position, conversationInfo)
                                } else {
                                    Toast.makeText(context, "未授权权限，部分功能不能使用", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }

                        })
                }

            })
        }
    }

    fun goChat(position: Int, conversationInfo: ConversationInfo?) {
        val info = ChatInfo()
        // Every conversation opened here is typed as a group, whatever its own type.
        info.type = V2TIMConversation.V2TIM_GROUP
        info.id = conversationInfo?.id
        CONVERSATION_POSITION = position
        // The position and id are stored for quitGroupName; the !! throws if conversationInfo or
        // its id is null.
        CONVERSATION_ID = info.id!!
        // A null or empty title falls back to the fixed group-chat label.
        info.chatName = if (TextUtils.isEmpty(conversationInfo?.title)) "群聊" else conversationInfo?.title!!
        val intent = Intent(context, ChatRoomActivity::class.java)
        intent.putExtra(Constants.CHAT_INFO, info as Serializable)
        // NEW_TASK lets the activity start from the fragment's context, which need not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            com.prirerex.doctor.R.id.signTv -> {
                val intent = Intent(context, TheMeetingToCreateActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * RxBus handler: removes the conversation last opened through goChat, found by the id stored
     * then, as the list may have moved since.
     */
    @Subscribe
    fun quitGroupName(
        quitGroupEvent: QuitGroupEvent
    ) {
        val adapter = mConversationList?.adapter
        // The position is found again by id because the list may have changed. For example, with
        // row ids [a, b, c] and saved id b, the position is 1; if no row matches, indexOfFirst
        // gives -1.
        CONVERSATION_POSITION = (0 until (adapter?.itemCount ?: 0)).indexOfFirst { adapter?.getItem(it)?.id == CONVERSATION_ID }
        adapter?.getItem(CONVERSATION_POSITION)?.let {
            ConversationManagerKit.getInstance().deleteConversation(CONVERSATION_POSITION, it)
        }
        // Resetting to -1 marks that no opened conversation is pending removal.
        CONVERSATION_POSITION = -1
    }

    /**
     * Set in initView; quitGroupName does nothing while this is null.
     */
    private var mConversationList: ConversationListLayout? = null
    private fun loadData() {


    }

}
