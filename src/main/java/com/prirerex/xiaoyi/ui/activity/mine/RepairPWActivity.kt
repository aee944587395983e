/*
 * Checks the old, new and repeated password fields in order and stops at the first failed check
 * with a toast. When all checks pass, it sends the old and new password to setPassword while a
 * loading indicator shows. Success shows the server's message and closes the screen; any failure
 * hides the loading indicator and stays on the screen.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.StringUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast

/** Changes my password: old one, new one twice. */
class RepairPWActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_repair_pw

    override fun initView() {
        mTopBar.setTitle("修改密码")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<View>(R.id.btn).setOnClickListener { commit() }
    }

    private fun commit() {
        val old = findViewById<EditText>(R.id.oldEt).text.toString()
        val new = findViewById<EditText>(R.id.newEt).text.toString()
        // Checks run from top to bottom, and the first one that matches shows its toast and
        // returns. The old password only has to be non-blank.
        when {
            StringUtils.isTrimEmpty(old) -> return showToast(this, "请输入原密码")
            StringUtils.isTrimEmpty(new) -> return showToast(this, "请输入新密码")
            // The length counts untrimmed characters, so " abcde" passes with 6. A value made only
            // of spaces was already rejected by the blank check above.
            new.length < 6 -> return showToast(this, "密码不能少于6位")
            // The repeated field must match the new password exactly, including any spaces.
            new != findViewById<EditText>(R.id.againEt).text.toString() -> return showToast(this, "两次输入的密码不一致")
        }
        // Every callback below hides the loading indicator first, so it never stays on screen
        // after a reply.
        showLoading()
        ApiServerResponse.getInstence().setPassword(mapOf("old_password" to old, "password" to new), object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@RepairPWActivity, response.msg)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@RepairPWActivity, response.msg)
            }

            // Network errors go to ExceptionHandle; this screen shows no toast of its own for
            // them.
            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun initData() {}

    override fun start() {}
}
