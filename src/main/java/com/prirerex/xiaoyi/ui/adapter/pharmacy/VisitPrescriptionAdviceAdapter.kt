/*
 * Lists the drugs of a prescription, showing each one's name, dose, quantity as "x" plus
 * goods_num, and spec.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderPrescriptionListBean

class VisitPrescriptionAdviceAdapter(data: MutableList<OrderPrescriptionListBean.ListBean>?, var type: Int) : BaseQuickAdapter<OrderPrescriptionListBean.ListBean, BaseViewHolder>(R.layout.item_visit_prescription, data) {
    override fun convert(holder: BaseViewHolder, item: OrderPrescriptionListBean.ListBean) {
        holder.setText(R.id.tv1, item.goods_name)
                .setText(R.id.tv2,item.dose)
                .setText(com.prirerex.doctor.R.id.tv3,"x" + item.goods_num)
                .setText(R.id.tv4,item.sku_name)
        // The dose field is an EditText, but it cannot take focus, so it displays the dose and
        // accepts no typing.
        val tv = holder.getView<EditText>(R.id.tv2)
        tv.isFocusable=false
        tv.isFocusableInTouchMode=false

    }
}
