/*
 * Lets the user enter a group name and works in one of two modes, chosen by the extras that
 * initView reads. In rename mode, save fetches the group's current info from the IM group manager,
 * changes its name and writes it back with setGroupInfo. On success it posts a SetGroupNameEvent
 * on RxBus and closes. In return mode, save just hands the typed name back to the caller as a
 * result. onClick calls save only when the text field is not empty.
 */
package com.prirerex.xiaoyi.ui.activity.meeting

import android.content.Intent
import android.view.View
import android.widget.Button
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.event.SetGroupNameEvent
import com.prirerex.xiaoyi.showToast
import com.hwangjr.rxbus.RxBus
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.android.synthetic.main.activity_set_the_group_name.*

/**
 * Enters a group name: either returns it to the caller for a new group,
 * or renames the existing group given by [mGroupID].
 */
class SetTheGroupNameActivity : BaseActivity(), View.OnClickListener {
    // Defaults to false unless the extra "set_group_name" is true; it picks both the title and
    // which branch of save runs.
    private var mIsResetGroupName: Boolean = false
    // Must be set in rename mode, because save unwraps it with !! before fetching the group.
    var mGroupID: String? = null
    override fun initView() {
        // The extras are read before the top bar is set up so the title matches the mode; with no
        // extras both fields keep their defaults, which means return mode.
        intent.extras?.apply {
            mGroupID = getString("mGroupID")
            mIsResetGroupName = getBoolean("set_group_name", false)
        }
        mTopBar.apply {
            setTitle(if (mIsResetGroupName) "修改群名" else "设置群名")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        findViewById<Button>(R.id.set_the_group_save_btn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.prirerex.doctor.R.id.set_the_group_save_btn ->
                if (set_the_group_name_et.text.toString().isNotEmpty()) {
                    save()
                } else
                    showToast(this, "群名不能为空")
        }
    }

    private fun save() {
        if (mIsResetGroupName) {
           // The existing group info is fetched first so that the object passed to setGroupInfo
           // carries the group's other fields and only the name and ID are set here; only the
           // first result is used.
           V2TIMManager.getGroupManager().getGroupsInfo(arrayListOf(mGroupID!!), object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
               override fun onSuccess(v2TIMGroupInfoResult: List<V2TIMGroupInfoResult>?) {
                   if (v2TIMGroupInfoResult != null) {
                       val groupInfo = v2TIMGroupInfoResult[0].groupInfo
                       groupInfo.apply {
                           groupName = set_the_group_name_et.text.toString()
                           groupID = mGroupID
                       }
                       V2TIMManager.getGroupManager().setGroupInfo(
                           groupInfo, object : V2TIMCallback {
                           override fun onSuccess() {
                               // Listeners on the bus get the new name before this screen closes.
                               RxBus.get().post(SetGroupNameEvent(set_the_group_name_et.text.toString()))
                               finish()
                           }

                           // If the update fails, the error text is shown and the screen still
                           // closes, and no event is posted.
                           override fun onError(code: Int, desc: String?) {
                               ToastUtils.showShort(desc)
                               finish()
                           }
                       })
                   } else {
                       ToastUtils.showShort("获取群信息失败，请稍后重试")
                   }
               }

               // If fetching the info fails, the screen stays open, so the user can press save
               // again.
               override fun onError(code: Int, desc: String?) {
                   ToastUtils.showShort(desc)
               }
           })
        } else {
            val intent = Intent()
            val name = set_the_group_name_et.text.toString()
            intent.putExtra("name", name)
            // The result code is SET_THE_GROUP_NAME rather than RESULT_OK; the caller must compare
            // against this constant to accept the name.
            setResult(SET_THE_GROUP_NAME, intent)
            finish()
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_set_the_group_name
    }

    override fun start() {

    }

    companion object{
        /**
         * Its value is 1, which is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so a back
         * press can't be taken for a saved name.
         */
        const val SET_THE_GROUP_NAME = 1
    }


}
