/*
 * Shows a fixed warning and a button; one tap sends delAccount with no parameters, and only a
 * successful reply shows the server's msg and calls CancellationDialog.signOut with this activity.
 * A refused or failed request leaves the user on this screen with the loading dialog dismissed.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.widget.TextView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.dialog.CancellationDialog

/** 注销账号: after the confirm button the account is deleted and the sign-in cleared. */
class DeleteAccountActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_text_btn

    override fun initView() {
        mTopBar.setTitle("注销账号")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv).text = "注销后，账号的资料、咨询与订单记录将被删除且无法恢复。"
        findViewById<TextView>(R.id.btn).run {
            text = "确认注销"
            // The request goes out straight from the tap, with no second confirmation in this
            // class.
            setOnClickListener { delete() }
        }
    }

    private fun delete() {
        showLoading()
        ApiServerResponse.getInstence().delAccount(mapOf(), object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@DeleteAccountActivity, response.msg)
                // Called after the toast, with this activity as context; not reached on any error
                // path.
                CancellationDialog.signOut(this@DeleteAccountActivity)
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@DeleteAccountActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun initData() {}

    override fun start() {}
}
