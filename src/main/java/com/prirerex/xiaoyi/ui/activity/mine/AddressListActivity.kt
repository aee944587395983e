/*
 * Shows the saved addresses in one unpaged request routed through PageList, with the views looked
 * up by id from the shared common_list layout.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.AddressListEntity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.mine.AddressAdapter

/** 我的收货地址 */
class AddressListActivity : BaseActivity() {
    /**
     * Assigned in initView; initData needs it.
     */
    private lateinit var list: PageList

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        mTopBar.setTitle("地址")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The page number PageList passes is ignored, since getAddressList is sent with no
        // parameters.
        list = PageList(findViewById(R.id.refreshLayout), findViewById(R.id.recycler), AddressAdapter(arrayListOf())) { load() }
    }

    override fun initData() = list.reload()

    private fun load() {
        ApiServerResponse.getInstence().getAddressList(mapOf(), object : RetrofitObserver<BaseResponse<List<AddressListEntity>>>(this) {
            // The whole list arrives at once, so show gets no last page.
            override fun onSuccess(response: BaseResponse<List<AddressListEntity>>) = list.show(response.data)
            override fun onServiceError(response: BaseResponse<List<AddressListEntity>>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
