/*
 * Collects a name and an 18-digit ID card number and submits them for real-name verification.
 * onClick validates the two fields in order and stops at the first failure with a toast. Only when
 * all checks pass does it call changeMobile, which posts the values to setRealName behind a
 * loading indicator.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.zj.singclick.SingleClick

class RealNameActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        mTopBar.setTitle("实名认证")/** 设置标题 */
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn).setOnClickListener(this);
    }


    @SingleClick
    override fun onClick(v: View) {
        // Checks run in order: empty name, empty ID, then the RegexUtils.isIDCard18 format check.
        // The first check that fails shows its toast and returns, so no request is sent.
        if (v.id == R.id.btn) {
            if (findViewById<EditText>(R.id.name).text.toString().isEmpty()) {
                ToastUtils.showShort("请输入姓名")
                return
            }

            if (findViewById<EditText>(R.id.code).text.toString().isEmpty()) {
                ToastUtils.showShort("请输入身份证")
                return
            }

            if (!RegexUtils.isIDCard18(findViewById<EditText>(R.id.code).text.toString())) {
                ToastUtils.showShort("请输入正确的身份证号码")
                return
            }

            changeMobile()
        }

    }




    /**
     * Sends the trimmed-free raw texts as username and id_card to setRealName. Loading is
     * dismissed on every outcome. Success shows the server message and closes the screen, a
     * service error shows and logs the message, and a network error is passed to ExceptionHandle
     * and logged.
     */
    private fun changeMobile() {
        showLoading()
        val params = HashMap<String, Any>()
        params["username"] = findViewById<EditText>(R.id.name).text.toString()
        params["id_card"] = findViewById<EditText>(R.id.code).text.toString()
        ApiServerResponse.getInstence().setRealName(params, object : RetrofitObserver<BaseResponse<Any>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<Any>) {

                showToast(this@RealNameActivity, response.msg)
                finish()
                dismissLoading()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@RealNameActivity, response.msg)
                LogUtils.e(response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
                LogUtils.e(e.message)
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_real_name
    }

    override fun initData() {

    }


    override fun start() {
    }
}
