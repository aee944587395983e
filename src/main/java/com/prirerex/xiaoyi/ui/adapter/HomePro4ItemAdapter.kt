/*
 * Binds one product card per row: the name, the minimum price, a sold-count label made by wrapping
 * sell_real in fixed text before and after, and a thumbnail loaded through GlideUtils with a
 * placeholder drawable.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class HomePro4ItemAdapter(data: MutableList<IndexListBean.GoodsListBean>?) :
    BaseQuickAdapter<IndexListBean.GoodsListBean, BaseViewHolder>(R.layout.item_home_pro_4_1, data) {

    /**
     * Lint's warning about building setText content by concatenation is turned off for the
     * sold-count label.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: IndexListBean.GoodsListBean) {
        holder.setText(R.id.des, item.name)
            .setText(R.id.price, item.min_price)
            .setText(R.id.time, "已售" + item.sell_real + "件")

        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, item.thumbnailimage, holder.getView<ImageView>(R.id.image))
    }
}
