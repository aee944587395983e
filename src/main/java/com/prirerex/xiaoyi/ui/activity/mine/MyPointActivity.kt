/*
 * Shows the score log under the title 积分 in a paged list. initView wraps the common_list layout's
 * refresh layout and recycler in a PageList and hands it load() as the way to fetch rows. initData
 * asks PageList to reload. load() requests the log with an empty parameter map and passes either
 * the returned list or the failure back to PageList.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.UserScoreLogBean
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.MyPointAdapter

/** 积分明细 */
class MyPointActivity : BaseActivity() {
    private lateinit var list: PageList

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("积分")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), MyPointAdapter(arrayListOf())) { load() }
    }

    /**
     * list is lateinit, so this relies on initView having run first.
     */
    override fun initData() = list.reload()

    private fun load() {
        // A backend error hands its message to list.fail, and a network error hands over the
        // exception instead.
        ApiServerResponse.getInstence().getUserScoreLog(mapOf(), object : RetrofitObserver<BaseResponse<UserScoreLogBean>>(this) {
            override fun onSuccess(response: BaseResponse<UserScoreLogBean>) = list.show(response.data.list)
            override fun onServiceError(response: BaseResponse<UserScoreLogBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
