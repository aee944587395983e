/*
 * Shows the invitation QR image, avatar and code, taken from the intent extras when qrUrl is
 * present, else from getUserInfo; both paths end in show.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.UserInfoBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.glide.GlideUtils

/** My invitation QR code; the extras qrUrl/avatar/code come from MeFragment, else from getUserInfo. */
class InvCodeActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_inv_code

    override fun initView() {
        mTopBar.setTitle("邀请")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    override fun initData() {
        val qrUrl = intent.getStringExtra("qrUrl")
        // A non-empty qrUrl skips the request entirely; avatar and code may still be null.
        if (!qrUrl.isNullOrEmpty()) return show(qrUrl, intent.getStringExtra("avatar"), intent.getStringExtra("code"))
        ApiServerResponse.getInstence().getUserInfo(object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            // The three fields are read from the list object of the user info.
            override fun onSuccess(response: BaseResponse<UserInfoBean>) =
                response.data.list.run { show(qr_url, avatar, invitation_code) }

            // A service error only toasts; the QR and avatar views keep their layout state.
            override fun onServiceError(response: BaseResponse<UserInfoBean>) = showToast(this@InvCodeActivity, response.msg)

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Each image falls back to its placeholder resource; qrUrl must be non-null.
     */
    @SuppressLint("SetTextI18n")
    private fun show(qrUrl: String, avatar: String?, code: String?) {
        GlideUtils.showImageView(this, R.mipmap.ic_placeholder_1_1, qrUrl, findViewById(R.id.qr))
        GlideUtils.showImageView(this, R.mipmap.ic_default_head, avatar, findViewById(R.id.user_img))
        // A null code shows the label with nothing after it.
        findViewById<TextView>(R.id.code).text = "邀请码：${code.orEmpty()}"
    }

    override fun start() {}

    companion object {
        /**
         * Starts with no extras, so this entry always takes the getUserInfo path.
         */
        fun startInvCodeActivity(context: Context) = context.startActivity(Intent(context, InvCodeActivity::class.java))
    }
}
