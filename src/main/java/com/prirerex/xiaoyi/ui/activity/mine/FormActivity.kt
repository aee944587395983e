/*
 * Subclasses supply the title, the request key, an optional stored key and the endpoint through
 * send; valid may add a format check. commit checks the text, then calls send with a one-entry map
 * and an observer that dismisses loading in every callback.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.StringUtils
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.utils.MMKVUtil

/**
 * One-field account form in the ConsultActivity pattern: pre-filled from the MMKV key [stored],
 * checked, sent as [key] through [send]; the server's msg is shown and the screen closes on success.
 */
abstract class FormActivity(private val title: String, private val key: String, private val stored: String? = null) : BaseActivity() {
    private lateinit var nameEt: EditText

    /**
     * Each subclass forwards the map and observer to its own endpoint.
     */
    abstract fun send(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>)

    /**
     * Runs only after the blank check, so overrides never see blank text.
     */
    open fun valid(text: String) = true

    override fun layoutId() = R.layout.activity_form

    override fun initView() {
        mTopBar.setTitle(title)
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        nameEt = findViewById(R.id.nameEt)
        nameEt.hint = "请输入$title"
        // Without a stored key the field starts empty.
        stored?.let { nameEt.setText(MMKVUtil.decodeString(it)) }
        findViewById<View>(R.id.btn).setOnClickListener { commit() }
    }

    private fun commit() {
        val text = nameEt.text.toString()
        // Text of only spaces counts as blank; returning showToast's result ends commit early.
        if (StringUtils.isTrimEmpty(text)) return showToast(this, "请输入$title")
        if (!valid(text)) return showToast(this, "请输入正确的$title")
        showLoading()
        // The untrimmed text is sent, so leading or trailing spaces reach the server.
        send(mapOf(key to text), object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@FormActivity, response.msg)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@FormActivity, response.msg)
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
