/*
 * Shows the activity list page by page: PageList asks load for a page number, and the response's
 * items and last_page, or the failure, go back to PageList. Tapping an item opens H5UrlActivity
 * with type 2, the item's id and a fixed title.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.content.Intent
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.DoingsListEntityBean
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.activity.H5UrlActivity
import com.prirerex.xiaoyi.ui.adapter.home.ActAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * 最新活动
 */
class ActActivity : BaseActivity() {
    // Assigned in initView; initData reads it, so initView must run first.
    private lateinit var list: PageList
    private val mAdapter = ActAdapter(ArrayList())

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("最新活动")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The lambda receives the page number that PageList wants fetched.
        list = PageList(refreshLayout, recycler, mAdapter) { load(it) }
        // The id comes from the item at the tapped position in the adapter's current data.
        mAdapter.setNbOnItemClickListener { _, _, position ->
            startActivity(Intent(this, H5UrlActivity::class.java).putExtra("type", 2)
                .putExtra("id", mAdapter.getItem(position).id).putExtra("title", "活动详情"))
        }
    }

    override fun initData() = list.reload()

    private fun load(page: Int) {
        ApiServerResponse.getInstence().getDoingsList(mapOf("page" to page), object : RetrofitObserver<BaseResponse<DoingsListEntityBean>>(this) {
            override fun onSuccess(response: BaseResponse<DoingsListEntityBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<DoingsListEntityBean>) = list.fail(response.msg)
            // A network failure passes no message, only the throwable.
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
