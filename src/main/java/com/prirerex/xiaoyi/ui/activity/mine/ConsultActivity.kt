/*
 * Lets the user enter a consultation fee and submit it to the server. initView reads the value
 * stored under "advisory" in the default MMKV store into the input field and registers this
 * activity as the button's click listener. onClick rejects blank input with a toast; otherwise
 * setInquiry sends the field's text under the key "advisory". A loading indicator is shown before
 * the request and dismissed in each of the three callbacks, and the screen closes only on success.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.tencent.mmkv.MMKV
import com.zj.singclick.SingleClick

/**
 * 咨询
 */
class ConsultActivity : BaseActivity(), View.OnClickListener {
    private var name: String? = null

    override fun layoutId(): Int {
        return R.layout.activity_inquiry
    }

    override fun initView() {
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                name = bundle.getString("name", "")
            }
        }
        val nameEt = findViewById<EditText>(R.id.nameEt)
        nameEt!!.hint = "请输入咨询费"
        mTopBar.setTitle("咨询费")
        mTopBar.addLeftBackImageButton()
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        finish()
                    }
                })
        val btn = findViewById<TextView>(R.id.btn)
        btn!!.setOnClickListener(this)
        val kv = MMKV.defaultMMKV()
        // The field is prefilled from the same "advisory" key that setInquiry sends, so the user
        // edits the earlier stored value instead of typing from scratch.
        nameEt.setText(kv.decodeString("advisory"))
    }

    override fun initData() {
    }

    override fun start() {
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            com.prirerex.doctor.R.id.btn -> {
                val nameEt = findViewById<EditText>(R.id.nameEt)
                // isTrimEmpty also treats whitespace-only text such as "  " as empty, so that
                // input shows the toast and no request is sent.
                if (StringUtils.isTrimEmpty(nameEt!!.text.toString())) {
                    showToast(this, "请输入咨询费")
                    return
                }
                setInquiry()
            }
        }
    }

    private fun setInquiry() {
        showLoading()
        val map = HashMap<String, Any>()
        val nameEt = findViewById<EditText>(R.id.nameEt)
        // The fee is sent as the raw text, not parsed; for example, typing "50" sends the string
        // "50".
        map["advisory"] = nameEt!!.text.toString()
        ApiServerResponse.getInstence().setInquiry(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<Any>) {
                showToast(this@ConsultActivity, response.msg)
                finish()
                dismissLoading()
            }

            // On a server-reported failure the message is shown and the screen stays open, so the
            // user can correct the fee and submit again.
            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@ConsultActivity, response.msg)
                dismissLoading()
            }

            // Network failures are passed to ExceptionHandle, and no toast is shown from this
            // callback.
            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }
}
