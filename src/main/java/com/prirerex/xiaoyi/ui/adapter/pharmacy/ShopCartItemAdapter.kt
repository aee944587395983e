/*
 * Binds one cart goods row, showing its name, spec, total price, quantity, thumbnail and selection
 * state. Clicks are not handled here; ShopCartAdapter registers the child click ids.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class ShopCartItemAdapter(data: List<GetShopCartBean.ListBean.GoodsBean>?) : BaseQuickAdapter<GetShopCartBean.ListBean.GoodsBean, BaseViewHolder>(R.layout.item_shop_cart, data as MutableList<GetShopCartBean.ListBean.GoodsBean>?) {
    override fun convert(holder: BaseViewHolder, item: GetShopCartBean.ListBean.GoodsBean) {
        holder.setText(com.prirerex.doctor.R.id.name, item.goods_name)
        holder.setText(R.id.sku, item.sku_name)
        // all_price is shown as given, with the yuan sign placed in front.
        holder.setText(com.prirerex.doctor.R.id.money, "￥" + item.all_price)
        holder.setText(com.prirerex.doctor.R.id.num, item.buy_num.toString())
        GlideUtils.showImageView(
                context,
                R.mipmap.ic_placeholder_1_1,
                item.thumbnailimage,
                holder.getView(com.prirerex.doctor.R.id.user_img)
        )
        // The checkbox is set from the bean on every bind, so a recycled row never keeps another
        // item's checked state.
        holder.getView<CheckBox>(R.id.checkbox).isChecked=item.isSelect
    }
}
