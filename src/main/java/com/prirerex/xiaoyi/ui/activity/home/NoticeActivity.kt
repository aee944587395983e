/*
 * Shows system notices page by page: PageList calls load with a page number and receives each
 * page's items and last_page, or the failure message or throwable.
 */
package com.prirerex.xiaoyi.ui.activity.home

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.DoingsListEntityBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.home.NoticeAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * 系统消息
 */
class NoticeActivity : BaseActivity() {
    // Built in initView, so initView must run before initData calls reload.
    private lateinit var list: PageList

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("系统消息")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The adapter is made inline and gets no item click listener, so tapping a notice does
        // nothing in this class.
        list = PageList(refreshLayout, recycler, NoticeAdapter(ArrayList())) { load(it) }
    }

    override fun initData() = list.reload()

    private fun load(page: Int) {
        // Notices come back in the same bean type as the activity list.
        ApiServerResponse.getInstence().getNoticeList(mapOf("page" to page), object : RetrofitObserver<BaseResponse<DoingsListEntityBean>>(this) {
            override fun onSuccess(response: BaseResponse<DoingsListEntityBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<DoingsListEntityBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
