/*
 * Binds each goods line of a regular order preview shop to the same item_order_priview layout used
 * for one-key previews. Each row shows the name, price, quantity, SKU name, prescription tag and
 * thumbnail.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderPreviewBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class OrderPrivewAdapter(data: List<OrderPreviewBean.ListBean.GoodsBean>?) :
    BaseQuickAdapter<OrderPreviewBean.ListBean.GoodsBean, BaseViewHolder>(
        R.layout.item_order_priview,
        data as MutableList<OrderPreviewBean.ListBean.GoodsBean>?
    ) {
    override fun convert(helper: BaseViewHolder, item: OrderPreviewBean.ListBean.GoodsBean) {
        // Price gets a ￥ prefix and quantity an x prefix, so a price of 30 with buy_num 1 shows ￥
        // 30 and x1.
        helper.setText(R.id.name, item.goods_name).setText(R.id.price, "￥ ${item.price}")
            .setText(R.id.num, "x${item.buy_num}")
            .setText(R.id.specifications_tv, item.sku_name)
        val label = helper.getView<QMUIRoundButton>(R.id.label_1)
        // The tag appears with 处方 only when goods_attr equals "1"; otherwise it is GONE.
        // Visibility is set in both branches, so a reused row never shows another item's tag.
        if (item.goods_attr =="1"){
            label.visibility = View.VISIBLE
            label.text = "处方"
        }else{
            label.visibility = View.GONE
        }
        GlideUtils.showImageView(
            context,
            R.mipmap.ic_placeholder_1_1,
            item.thumbnailimage,
            helper.getView(R.id.user_img)
        )
    }

}
