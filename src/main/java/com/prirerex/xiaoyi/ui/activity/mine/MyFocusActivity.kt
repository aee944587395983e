/*
 * Shows the goods the user follows as a paged list. PageList calls load with a page number, and
 * load sends that page to getGoodsCollectList. Each result goes back to the list: rows with
 * last_page, or a failure.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.MyGoodsCollect
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.Focus1Adapter

/** 我关注的商品 */
class MyFocusActivity : BaseActivity() {
    private lateinit var list: PageList

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("关注")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // list must be set here, because initData and the load callbacks all go through it.
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), Focus1Adapter(arrayListOf())) { load(it) }
    }

    override fun initData() = list.reload()

    /**
     * On success, the page's rows and last_page go to show. A server error passes its message, and
     * a network error passes the throwable with no message.
     */
    private fun load(page: Int) {
        ApiServerResponse.getInstence().getGoodsCollectList(mapOf("page" to page), object : RetrofitObserver<BaseResponse<MyGoodsCollect>>(this) {
            override fun onSuccess(response: BaseResponse<MyGoodsCollect>) = list.show(response.data.data, response.data.last_page)
            override fun onServiceError(response: BaseResponse<MyGoodsCollect>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
