package com.prirerex.xiaoyi.ui.activity.pharmacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.SelShopGoodsBean
import com.prirerex.xiaoyi.ext.LoadServiceInit
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.pharmacy.CheckMerchantAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * The merchants selling a goods (Bundle goods_id); a merchant opens the goods page.
 */
class CheckMerchantActivity : BaseActivity() {
    companion object {
        fun startCheckMerchantActivity(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, CheckMerchantActivity::class.java).putExtras(bundle))
        }
    }

    private var goodsId = 0
    private lateinit var loadsir: LoadService<*>
    private val mAdapter by lazy { CheckMerchantAdapter(ArrayList()) }

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        goodsId = intent.getIntExtra("goods_id", 0)
        mTopBar.setTitle("选择商家")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        loadsir = LoadServiceInit(refreshLayout) { initData() }
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { loadData() }
        recycler.init(LinearLayoutManager(this), mAdapter, true)
        mAdapter.setNbOnItemClickListener { _, _, _ ->
            startActivity(Intent(this, ProductDetailsActivity::class.java).putExtra("goods_id", goodsId))
        }
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        ApiServerResponse.getInstence().selShopGoods(mapOf("goods_id" to goodsId), object : RetrofitObserver<BaseResponse<SelShopGoodsBean>>(this) {
            override fun onSuccess(response: BaseResponse<SelShopGoodsBean>) {
                dismissRefresh(refreshLayout)
                if (response.data.shop_ids.isNullOrEmpty()) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {
                    loadsir.showSuccess()
                    mAdapter.setList(response.data.shop_ids)
                }
            }

            override fun onServiceError(response: BaseResponse<SelShopGoodsBean>) {
                dismissRefresh(refreshLayout)
                showToast(response.msg)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissRefresh(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}
}
