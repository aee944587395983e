package com.prirerex.xiaoyi.ui.activity

import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.net.ApiServerResponse

/**
 * Shows the extra url, or for type 2 (activity id) and type 4 (about us) the page the backend
 * serves at h5?type=..&id=..
 */
class H5UrlActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_h5

    override fun initView() {
        mTopBar.setTitle(intent.getStringExtra("title"))
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        val url = intent.getStringExtra("url")
            ?: "${ApiServerResponse.baseUrl}h5?type=${intent.getIntExtra("type", 4)}&id=${intent.getIntExtra("id", 0)}"
        findViewById<WebView>(R.id.webView).run {
            webViewClient = WebViewClient()
            loadUrl(url)
        }
    }

    override fun initData() {}

    override fun start() {}
}
