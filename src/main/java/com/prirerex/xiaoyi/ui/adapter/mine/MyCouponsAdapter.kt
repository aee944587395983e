/*
 * Shows each coupon's reduction amount, a "满…使用" minimum-spend title built from full, and its
 * validity time. A label reads 未领取 when is_receive is 0 and 去使用 for any other value.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetCouponList

class MyCouponsAdapter(data: MutableList<GetCouponList.ListBean>?) :
    BaseQuickAdapter<GetCouponList.ListBean, BaseViewHolder>(R.layout.item_coupon ,data) {


    override fun convert(holder: BaseViewHolder, item: GetCouponList.ListBean) {
        holder.setText(R.id.couponPrice,item.reduce)
            .setText(R.id.title,"满${item.full}使用")
            .setText(R.id.label_1,(if (0==item.is_receive) "未领取" else "去使用"))
            .setText(R.id.time,item.validitytime)
    }
}
