/*
 * Binds the coupons of a one-key order preview to item_priview_coupon rows, showing the reduce
 * amount, a threshold line built from full, the validity time and a radio button.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OneKeyOrderPreviewBean

class OnekeyPriViewProCouponAdapter(listBeans: List<OneKeyOrderPreviewBean.CouponListBean>?) :
    BaseQuickAdapter<OneKeyOrderPreviewBean.CouponListBean, BaseViewHolder>(
        R.layout.item_priview_coupon,
        listBeans as MutableList<OneKeyOrderPreviewBean.CouponListBean>
    ) {
    override fun convert(holder: BaseViewHolder, item: OneKeyOrderPreviewBean.CouponListBean) {
        holder.setText(R.id.couponPrice, item.reduce)
            .setText(R.id.title, "满${item.full}使用")
            .setText(R.id.time, item.validitytime)
        // The check state is read from isSelect on every bind, so a changed selection appears only
        // after the bean is updated and the row is bound again.
        holder.getView<RadioButton>(R.id.rb).isChecked = item.isSelect
    }
}
