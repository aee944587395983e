/*
 * Shows a chat group's members as a six-column grid of avatar tiles and handles clearing history,
 * renaming, quitting, inviting and kicking through the Tencent IM V2TIM managers. initView reads
 * the group ID and role from the intent and calls getMemberList. getMemberList follows the
 * server's paging cursor until it returns 0, filling baseList with member rows. setUpDatas then
 * appends the action tiles and hands the list to the adapter. Invited user IDs arrive through the
 * shared Constants.CHAT_ADD_SELECT_LIST when a ChatAddSelectFinishEvent is delivered, and a
 * successful invite reloads the whole grid from page 0.
 */
package com.prirerex.xiaoyi.ui.activity.meeting

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.Constants
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ChatGroupUserBean
import com.prirerex.xiaoyi.event.ChatAddSelectFinishEvent
import com.prirerex.xiaoyi.event.QuitGroupEvent
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.ui.activity.AllHospitalActivity
import com.prirerex.xiaoyi.ui.adapter.mine.ChatRoleAdapter
import com.prirerex.xiaoyi.utils.MMKVUtil
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

import kotlinx.android.synthetic.main.activity_group_chat_setting.*

class GroupChatSettingsActivity : BaseActivity(), View.OnClickListener {

    // Group that every call here acts on; it stays null when the intent carries no extras.
    var mGroupID: String? = null
    // getInt yields 0 when the extra is missing, which matches neither admin role, so no delete
    // tile appears then.
    var mRoleType:Int? = null
    // Member rows (type 0) come first, then the add tile and possibly the delete tile. Each page-0
    // load clears the list and rebuilds all of it.
    private var baseList = ArrayList<ChatGroupUserBean>()


    // Lazy, so it is built on first use in initView; setUpDatas later passes this same list object
    // back through setList.
    val mAdapter: ChatRoleAdapter by lazy { ChatRoleAdapter(baseList) }

    override fun layoutId(): Int = R.layout.activity_group_chat_setting
    override fun initView() {
        val extras = intent.extras
        if (extras != null){
            mGroupID = extras.getString("mGroupID")
            mRoleType = extras.getInt("mRoleType")
        }

        val gridLayoutManager = GridLayoutManager(this, 6)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        role_rc.layoutManager = gridLayoutManager
        // The layout manager is assigned directly and also passed to init, so the grid stays six
        // columns either way.
        role_rc.init(gridLayoutManager, mAdapter, true).setHasFixedSize(true)

        msgIv.setOnClickListener {
            finish()
        }

        group_chat_setting_clean_chat_record_lin.setOnClickListener(this)
        group_chat_setting_modify_the_group_name_lin.setOnClickListener(this)
        quit_btn.setOnClickListener(this)

        // The call returns before any data arrives; rows only appear once the last page is in and
        // setUpDatas runs.
        getMemberList(0)

        // The !! makes this throw if decodeInt returns null for that key.
        mAdapter.setSelfId(MMKVUtil.decodeInt("SP_KEY_ID")!!)
        // Only taps on the avatar and the delete badge reach the child-click listener below.
        mAdapter.addChildClickViewIds(R.id.user_img, R.id.delete_img)

        mAdapter.setOnItemChildClickListener{adapter,view,position ->
            val item = adapter.getItem(position) as ChatGroupUserBean
            when(view.id){
                R.id.user_img -> {
                    when(item.type){
                        // "add member" entry
                        1 -> {
                            startActivity(
                                Intent(this, AllHospitalActivity::class.java)
                                    .putExtra("type", 5))
                        }
                        // toggles delete mode
                        2 -> {
                            mAdapter.changeDelete(!mAdapter.mIsDelete)
                        }
                    }
                }
                R.id.delete_img -> {
                    // Each member bean holds exactly one user ID in memberList, so this kicks only
                    // the tapped member.
                    V2TIMManager.getGroupManager().kickGroupMember(item.groupID,item.memberList,item.reason, object : V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> {
                        override fun onSuccess(results: List<V2TIMGroupMemberOperationResult>?) {
                            results?.apply {
                                // Only the first result is checked, and 1 counts as success. The
                                // tapped member's row is removed wherever it stands now.
                                if (results[0].result == 1){
                                    ToastUtils.showShort("删除成员成功")
                                    mAdapter.remove(item)
                                }else{
                                    ToastUtils.showShort("删除成员失败")
                                }
                            }
                        }
                        override fun onError(code: Int, desc: String?) {
                            ToastUtils.showShort(desc)
                        }
                    } )
                }
            }

        }
    }

    // page is the server's sequence cursor: 0 for the first request, then the previous result's
    // nextSeq.
    fun getMemberList(page: Long) {
        // only a fresh load starts over; following pages are appended
        if (page == 0L) {
            baseList.clear()
        }

        V2TIMManager.getGroupManager().getGroupMemberList(mGroupID,0,page,object :V2TIMValueCallback<V2TIMGroupMemberInfoResult>{
            override fun onSuccess(result: V2TIMGroupMemberInfoResult?) {

                // A null result ends the chain silently: setUpDatas is skipped, so no tiles are
                // appended and the adapter gets no new list.
                result?:run {
                return
            }
                // Each returned member becomes one type-0 row carrying its avatar, nickname, group
                // and single user ID.
                for (memberInfo in result.memberInfoList){
                    val bean = ChatGroupUserBean().apply {
                        avatar = memberInfo.faceUrl
                        name = memberInfo.nickName
                        groupID = mGroupID
                        type = 0
                        memberList.add(memberInfo.userID)
                    }
                    baseList.add(bean)
                }

                // For example, replies with nextSeq 100 and then 0 make two requests and call
                // setUpDatas once, after the second.
                if (result.nextSeq != 0L){
                    getMemberList(result.nextSeq)
                }else{
                    setUpDatas()
                }

            }

            // A failure on any page stops the chain, so setUpDatas never runs for this load.
            override fun onError(code: Int, desc: String?) {
                ToastUtils.showShort("获取群成员失败，请稍后重试")
            }

        })

    }

    // This runs once per completed load, after every member row, so the tiles always sit at the
    // end of the grid.
    private fun setUpDatas() {
        val addTile = ChatGroupUserBean().apply {
            type = 1
        }
        baseList.add(addTile)

        // only roles 300 and 400 get the delete entry
        if (mRoleType == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN || mRoleType == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_SUPER){
            val deleteTile = ChatGroupUserBean().apply {
                type = 2
            }
            baseList.add(deleteTile)
        }

        mAdapter.setList(baseList)

    }

    override fun onClick(v: View?) {
        // Only the three views registered in initView use this listener.
        when(v?.id){
            R.id.group_chat_setting_clean_chat_record_lin ->{
                V2TIMManager.getMessageManager().clearGroupHistoryMessage(mGroupID, object : V2TIMCallback{
                    override fun onSuccess() {
                        ToastUtils.showShort("聊天记录已清空")
                    }

                    override fun onError(code: Int, desc: String?) {
                        ToastUtils.showShort(desc)
                    }
                })
            }
            R.id.group_chat_setting_modify_the_group_name_lin ->{
                startActivity(Intent(this, SetTheGroupNameActivity::class.java)
                    .putExtra("set_group_name",true)
                    .putExtra("mGroupID",mGroupID))
            }
            R.id.quit_btn ->{
                V2TIMManager.getInstance().quitGroup(mGroupID, object : V2TIMCallback{
                    override fun onSuccess() {
                        // Other subscribers learn of the quit before this screen closes.
                        RxBus.get().post(QuitGroupEvent())
                        ToastUtils.showShort("退出成功")
                        finish()
                    }

                    override fun onError(code: Int, desc: String?) {
                        ToastUtils.showShort(desc)
                    }

                })
            }
        }


    }

    // The event only signals that picking is done. The picked IDs come from the shared Constants
    // list.
    @Subscribe
    fun getMainEventResult(event: ChatAddSelectFinishEvent){
        // An empty pick skips the invite call entirely.
        if (Constants.CHAT_ADD_SELECT_LIST.size == 0) return

        //添加用户
        V2TIMManager.getGroupManager().inviteUserToGroup(mGroupID,Constants.CHAT_ADD_SELECT_LIST,object : V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>{
            override fun onSuccess(results: List<V2TIMGroupMemberOperationResult>?) {
                // The shared list is cleared on success and on error alike, so the next pick
                // starts empty.
                Constants.CHAT_ADD_SELECT_LIST.clear()

                results?: run {
                    ToastUtils.showShort("添加用户失败 ")
                    return
                }

                if (results[0].result == 1){
                    // Rather than inserting the new members, this reloads from page 0, rebuilding
                    // all rows and tiles.
                    getMemberList(0)
                }else {
                    // Adds the first entry's raw result code to the failure message.
                    ToastUtils.showShort("添加用户失败： " + results[0].result)
                }

            }

            override fun onError(code: Int, desc: String?) {
                Constants.CHAT_ADD_SELECT_LIST.clear()
                ToastUtils.showShort(desc)            }

        })

    }

    override fun start() {

    }

    override fun initData() {

    }
}
