/*
 * Shows one goods page from two independent requests sent in initData. getGoodsInfo fills the
 * picture, name, price, stock and coupons and builds the spec dialog; getGoodsComment fills the
 * evaluations. Changing the spec in the dialog calls getGoodsAttr, whose reply updates sukName,
 * price, stock and the dialog. Confirming in the dialog writes sukName and the quantity into the
 * spec row. Until getGoodsInfo succeeds, dialog is null, so the spec row does nothing.
 */
package com.prirerex.xiaoyi.ui.activity.pharmacy

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.GetGoodsAttrBean
import com.prirerex.xiaoyi.bean.GoodsCommentBean
import com.prirerex.xiaoyi.bean.GoodsInfoBean
import com.prirerex.xiaoyi.ext.init
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import com.prirerex.xiaoyi.ui.adapter.pharmacy.ProCouponAdapter
import com.prirerex.xiaoyi.ui.adapter.pharmacy.ProductEvaluateAdapter
import com.prirerex.xiaoyi.ui.dialog.SpecificationsDialog
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import kotlinx.android.synthetic.main.activity_product_details.*

/**
 * A goods (extra goods_id): picture, name, price, stock, its coupons and evaluations; the spec row
 * opens the specification picker.
 */
class ProductDetailsActivity : BaseActivity() {
    // Taken from the goods_id extra and sent unchanged. It is 0 when the extra is absent.
    private var goodsId = 0
    // The sku_name from the last getGoodsAttr reply. It is empty until such a reply arrives, so
    // confirming before then shows, for example, "已选： x2".
    private var sukName = ""
    // Null before getGoodsInfo succeeds and replaced on each success, so the spec row's ?.show is
    // ignored until then.
    private var dialog: SpecificationsDialog? = null
    private val couponAdapter by lazy { ProCouponAdapter(ArrayList()) }
    private val evaluateAdapter by lazy { ProductEvaluateAdapter(ArrayList()) }

    override fun layoutId() = R.layout.activity_product_details

    override fun initView() {
        goodsId = intent.getIntExtra("goods_id", 0)
        mTopBar.setTitle("商品详情")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        coupon_rv.init(LinearLayoutManager(this), couponAdapter, false)
        evaluate_rv.init(LinearLayoutManager(this), evaluateAdapter, false)
        // Tapping before the info reply arrives does nothing, because dialog is still null.
        spec.setOnClickListener { dialog?.show() }
    }

    override fun initData() {
        ApiServerResponse.getInstence().getGoodsInfo(mapOf("goods_id" to goodsId), object : RetrofitObserver<BaseResponse<GoodsInfoBean>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<GoodsInfoBean>) {
                val info = response.data
                GlideUtils.showImageView(this@ProductDetailsActivity, R.mipmap.ic_placeholder_1_1, info.thumbnailimage, image)
                name.text = info.name
                price.text = "￥${info.min_price}"
                stock.text = "库存${info.sku_stock}"
                couponAdapter.setList(info.couponList)
                // The dialog starts with the goods-level image, stock and min_price. resetData
                // replaces these with per-spec values after each getGoodsAttr reply.
                dialog = SpecificationsDialog(this@ProductDetailsActivity, info.thumbnailimage, info.sku_stock, info.min_price, info.name).apply {
                    setList(info.specList)
                    setClick(object : SpecificationsDialog.SpecificationsDialogClickListener {
                        // Every spec change sends a request, with msg passed unchanged as
                        // sku_data.
                        override fun changeType(msg: String) = getGoodsAttr(msg)

                        override fun click(msg: String, numberOf: Int) {
                            // The row shows sukName from the last getGoodsAttr reply, not msg. For
                            // example, sukName "10g" and 3 pieces show "已选：10g x3".
                            spec.text = "已选：$sukName x$numberOf"
                        }
                    })
                }
            }

            override fun onServiceError(response: BaseResponse<GoodsInfoBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
        // Sent right after the info request without waiting for it, so the two replies can come
        // back in either order. Each reply fills only its own views.
        ApiServerResponse.getInstence().getGoodsComment(mapOf("goods_id" to goodsId), object : RetrofitObserver<BaseResponse<List<GoodsCommentBean>>>(this) {
            override fun onSuccess(response: BaseResponse<List<GoodsCommentBean>>) {
                evaluateAdapter.setList(response.data)
            }

            override fun onServiceError(response: BaseResponse<List<GoodsCommentBean>>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    // Each reply overwrites sukName, price, stock and the dialog data, so the screen shows
    // whichever reply was handled last. Errors leave the previous spec values in place.
    private fun getGoodsAttr(msg: String) {
        ApiServerResponse.getInstence().getGoodsAttr(mapOf("goods_id" to goodsId, "sku_data" to msg), object : RetrofitObserver<BaseResponse<GetGoodsAttrBean>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: BaseResponse<GetGoodsAttrBean>) {
                val info = response.data.info
                sukName = info.sku_name
                price.text = "￥${info.price}"
                stock.text = "库存${info.sku_stock}"
                dialog?.resetData(info.sku_thumbnail, info.sku_stock, info.price)
            }

            override fun onServiceError(response: BaseResponse<GetGoodsAttrBean>) {
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun start() {}
}
