/*
 * Binds pharmacy home goods to item_shop_list cards, showing the name, min_price, a sold count and
 * the thumbnail image.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetGoodsListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class PharmacyHomeAdapter(data: ArrayList<GetGoodsListBean.DataBean>?) :
    BaseQuickAdapter<GetGoodsListBean.DataBean, BaseViewHolder>(R.layout.item_shop_list,data!!) {
    /**
     * Silences the lint warning about building display text in code. The sold line is assembled
     * inline, so sell_num 25 shows 已售25件.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: GetGoodsListBean.DataBean) {
        holder.setText(R.id.content, item.name).setText(R.id.price, item.min_price)
            .setText(R.id.time, "已售${item.sell_num}件")
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.thumbnailimage, holder.getView(R.id.image))
    }

}
