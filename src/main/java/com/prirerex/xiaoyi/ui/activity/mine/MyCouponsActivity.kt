/*
 * Shows the user's coupons through a PageList. Its load callback ignores the page number it is
 * given and fetches the whole coupon list with an empty parameter map.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetCouponList
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.MyCouponsAdapter

/** 我的优惠券 */
class MyCouponsActivity : BaseActivity() {
    private lateinit var list: PageList

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("优惠券")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The lambda drops PageList's page argument, so every load, first or later, sends the same
        // request.
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), MyCouponsAdapter(arrayListOf())) { load() }
    }

    override fun initData() = list.reload()

    /**
     * On success only the rows are passed to show, with no last_page. A server error passes its
     * message, and a network error passes the throwable.
     */
    private fun load() {
        ApiServerResponse.getInstence().getCouponList(mapOf(), object : RetrofitObserver<BaseResponse<GetCouponList>>(this) {
            override fun onSuccess(response: BaseResponse<GetCouponList>) = list.show(response.data.list)
            override fun onServiceError(response: BaseResponse<GetCouponList>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
