/*
 * Shows the user's invoices through a PageList. Its load callback ignores the page number and
 * fetches the whole invoice list with an empty parameter map.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.MyInvoiceBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.MyInvoiceAdapter

/** 我的发票 */
class MyInvoiceActivity : BaseActivity() {
    private lateinit var list: PageList

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("发票")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The page argument is dropped, so repeated loads send the same request.
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), MyInvoiceAdapter(arrayListOf())) { load() }
    }

    override fun initData() = list.reload()

    /**
     * On success only the rows are passed to show, with no last_page. A server error passes its
     * message, and a network error passes the throwable.
     */
    private fun load() {
        ApiServerResponse.getInstence().getInvoiceList(mapOf(), object : RetrofitObserver<BaseResponse<MyInvoiceBean>>(this) {
            override fun onSuccess(response: BaseResponse<MyInvoiceBean>) = list.show(response.data.list)
            override fun onServiceError(response: BaseResponse<MyInvoiceBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
