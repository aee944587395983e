/*
 * Binds a product's coupons to item_coupon rows, showing the reduce amount, a threshold line, a
 * claim status and the validity time.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GoodsInfoBean

class ProCouponAdapter(data: List<GoodsInfoBean.CouponListBean>?) :
    BaseQuickAdapter<GoodsInfoBean.CouponListBean, BaseViewHolder>(
        R.layout.item_coupon,
        data as MutableList<GoodsInfoBean.CouponListBean>
    ) {
    override fun convert(holder: BaseViewHolder, item: GoodsInfoBean.CouponListBean) {
        // An is_receive of 0 shows 未领取 (not claimed), and any other value shows 已领取. A full of 50
        // reads 满50使用.
        holder.setText(R.id.couponPrice, item.reduce)
            .setText(R.id.title, "满${item.full}使用")
            .setText(R.id.label_1, if (item.is_receive == 0) "未领取" else "已领取")
            .setText(R.id.time, item.validitytime)
    }
}
