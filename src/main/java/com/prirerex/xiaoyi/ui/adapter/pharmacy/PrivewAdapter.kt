/*
 * Lists a regular order preview grouped by shop. Each row shows shop_name and holds a nested
 * RecyclerView, where OrderPrivewAdapter lists that shop's goods.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderPreviewBean

class PrivewAdapter(data: ArrayList<OrderPreviewBean.ListBean>?) :
    BaseQuickAdapter<OrderPreviewBean.ListBean, BaseViewHolder>(R.layout.item_prview, data) {
    override fun convert(holder: BaseViewHolder, item: OrderPreviewBean.ListBean) {
        holder.setText(R.id.name, item.shop_name)
        // A child adapter is created per bind, so a recycled row always shows the goods of the
        // shop it is bound to.
        val adapter = OrderPrivewAdapter(item.goods)
        holder.getView<RecyclerView>(R.id.item_rv).apply {
            setHasFixedSize(true)
            // Turning nested scrolling off makes the inner list scroll with the outer list.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}
