/*
 * Fetches the service phone number and working hours once, in initData, and shows them in the text
 * view. The dial button reads mobile, so it does nothing until a successful reply with a non-empty
 * mobile has arrived.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast

/** 客服: the service phone and hours from the server; the button opens the dialer. */
class ServiceActivity : BaseActivity() {
    /**
     * Empty until a successful reply, and it stays empty if the reply has no mobile key.
     */
    private var mobile = ""

    override fun layoutId() = R.layout.activity_text_btn

    override fun initView() {
        mTopBar.setTitle("客服")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn).run {
            text = "拨打客服电话"
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call and
            // needs no call permission.
            setOnClickListener { if (mobile.isNotEmpty()) startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))) }
        }
    }

    override fun initData() {
        ApiServerResponse.getInstence().getService(mapOf(), object : RetrofitObserver<BaseResponse<Map<String, String>>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<Map<String, String>>) {
                // Missing keys become empty strings, so the text shows blank values rather than
                // "null".
                mobile = response.data["mobile"].orEmpty()
                findViewById<TextView>(R.id.tv).text = "客服电话：$mobile\n服务时间：${response.data["work_time"].orEmpty()}"
            }

            // On either kind of error, mobile stays empty and the text view keeps its layout
            // content.
            override fun onServiceError(response: BaseResponse<Map<String, String>>) = showToast(this@ServiceActivity, response.msg)

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}
}
