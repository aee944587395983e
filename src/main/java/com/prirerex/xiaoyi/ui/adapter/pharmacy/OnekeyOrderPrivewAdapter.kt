/*
 * Binds each goods line of a one-key order preview shop to item_order_priview. Each row shows the
 * name, price, quantity and SKU name, plus a prescription tag and a thumbnail.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OneKeyOrderPreviewBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class OnekeyOrderPrivewAdapter(data: List<OneKeyOrderPreviewBean.ListBean.GoodsBean>?) :
    BaseQuickAdapter<OneKeyOrderPreviewBean.ListBean.GoodsBean, BaseViewHolder>(
        R.layout.item_order_priview,
        data as MutableList<OneKeyOrderPreviewBean.ListBean.GoodsBean>?
    ) {
    override fun convert(helper: BaseViewHolder, item: OneKeyOrderPreviewBean.ListBean.GoodsBean) {
        // Price gets a ￥ prefix and quantity an x prefix, so a price of 12.5 with buy_num 2 shows
        // ￥ 12.5 and x2.
        helper.setText(R.id.name, item.goods_name).setText(R.id.price, "￥ ${item.price}")
            .setText(R.id.num, "x${item.buy_num}")
            .setText(R.id.specifications_tv, item.sku_name)
        val label = helper.getView<QMUIRoundButton>(R.id.label_1)
        // Only the exact string "1" in goods_attr shows the tag with 处方 (prescription); any other
        // value, null included, hides it with GONE so it takes no space. Both branches set
        // visibility, so a recycled row never keeps an old tag.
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
