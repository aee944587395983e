/*
 * Shows the user's check orders as a paged list. initView builds a PageList over the refresh
 * layout, recycler and CheckAdapter, and initData asks it to reload. The PageList calls back into
 * load with a page number, and each load result is handed back to the same PageList.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.OrderCheckingUserListBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.CheckAdapter

/** 我的检查单 (my own check orders) */
class MyCheckActivity : BaseActivity() {
    private lateinit var list: PageList

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("我的检查单")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // initData and every load callback read list, so it has to be assigned here before either
        // of them runs.
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), CheckAdapter(arrayListOf())) { load(it) }
    }

    override fun initData() = list.reload()

    /**
     * Sends the page number to the server. On success, the rows and the server's last_page go to
     * the list. A server error passes its message, and a network error passes the throwable with
     * no message.
     */
    private fun load(page: Int) {
        ApiServerResponse.getInstence().orderCheckingUserList(mapOf("page" to page), object : RetrofitObserver<BaseResponse<OrderCheckingUserListBean>>(this) {
            override fun onSuccess(response: BaseResponse<OrderCheckingUserListBean>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<OrderCheckingUserListBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
