/*
 * Binds each ordered goods entry to item_order_second with name, SKU, price and quantity. The
 * product image is loaded through GlideUtils with a square placeholder.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderEntity
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class OrderInfoAdapter(data: List<OrderEntity.InfoBean.OrderGoodsBean>?) :
    BaseQuickAdapter<OrderEntity.InfoBean.OrderGoodsBean, BaseViewHolder>(R.layout.item_order_second, data as MutableList<OrderEntity.InfoBean.OrderGoodsBean>?) {

    override fun convert(holder: BaseViewHolder, item: OrderEntity.InfoBean.OrderGoodsBean) {
        holder.setText(R.id.name, item.goods_name)
            .setText(R.id.parm, item.sku_name)
            .setText(R.id.money, "￥ " + item.goods_price)
            .setText(R.id.num, "x " + item.goods_num)
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.images, holder.getView<View>(R.id.user_img) as ImageView)
    }
}
