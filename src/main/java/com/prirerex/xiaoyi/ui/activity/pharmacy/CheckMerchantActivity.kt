/*
 * Lists the shops that sell one goods. The list is loaded as a single request with load-more
 * turned off, and tapping any row opens the goods page. goods_id arrives through the Bundle given
 * to startCheckMerchantActivity and is sent to selShopGoods. The reply's shop_ids go straight to
 * the list.
 */
package com.prirerex.xiaoyi.ui.activity.pharmacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.SelShopGoodsBean
import com.prirerex.xiaoyi.ext.setNbOnItemClickListener
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.ui.PageList
import com.prirerex.xiaoyi.ui.adapter.pharmacy.CheckMerchantAdapter
import kotlinx.android.synthetic.main.common_list.*

/**
 * The merchants selling a goods (Bundle goods_id); a merchant opens the goods page.
 */
class CheckMerchantActivity : BaseActivity() {
    companion object {
        /**
         * The bundle should carry goods_id as an Int. Without it, goodsId stays 0 and 0 is sent to
         * the server.
         */
        fun startCheckMerchantActivity(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, CheckMerchantActivity::class.java).putExtras(bundle))
        }
    }

    private var goodsId = 0
    private lateinit var list: PageList
    private val mAdapter = CheckMerchantAdapter(ArrayList())

    override fun layoutId() = R.layout.common_list

    override fun initView() {
        goodsId = intent.getIntExtra("goods_id", 0)
        mTopBar.setTitle("选择商家")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        list = PageList(refreshLayout, recycler, mAdapter) { load() }
        // The request sends no page number, so further pages would only repeat the same data;
        // load-more is switched off.
        refreshLayout.setEnableLoadMore(false)
        // The tapped shop is not used: every row opens ProductDetailsActivity with the same
        // goodsId.
        mAdapter.setNbOnItemClickListener { _, _, _ ->
            startActivity(Intent(this, ProductDetailsActivity::class.java).putExtra("goods_id", goodsId))
        }
    }

    override fun initData() = list.reload()

    // On success, shop_ids go to show with no last_page. A server error passes its message, and a
    // network error passes the throwable.
    private fun load() {
        ApiServerResponse.getInstence().selShopGoods(mapOf("goods_id" to goodsId), object : RetrofitObserver<BaseResponse<SelShopGoodsBean>>(this) {
            override fun onSuccess(response: BaseResponse<SelShopGoodsBean>) = list.show(response.data.shop_ids)
            override fun onServiceError(response: BaseResponse<SelShopGoodsBean>) = list.fail(response.msg)
            override fun onNetError(e: Throwable) = list.fail(null, e)
        })
    }

    override fun start() {}
}
