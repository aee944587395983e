/*
 * Binds the coupons of a regular order preview to item_priview_coupon rows, showing the reduce
 * amount, validity time and a radio button.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderPreviewBean

class PriViewProCouponAdapter(listBeans: List<OrderPreviewBean.CouponListBean>?) :
    BaseQuickAdapter<OrderPreviewBean.CouponListBean, BaseViewHolder>(
        R.layout.item_priview_coupon,
        listBeans as MutableList<OrderPreviewBean.CouponListBean>
    ) {
    override fun convert(holder: BaseViewHolder, item: OrderPreviewBean.CouponListBean) {
        // The title wraps full as 满…使用, so a full of 100 reads 满100使用.
        holder.setText(R.id.couponPrice, item.reduce)
            .setText(R.id.title, "满${item.full}使用")
            .setText(R.id.time, item.validitytime)
        // The radio reflects isSelect as it stands at bind time; the list must be rebound for a
        // new selection to show.
        holder.getView<RadioButton>(R.id.rb).isChecked = item.isSelect
    }
}
