/*
 * Lists a one-key order preview grouped by shop. Each row shows shop_name and holds a nested
 * RecyclerView, where OnekeyOrderPrivewAdapter lists that shop's goods.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OneKeyOrderPreviewBean

class OneKeyPrivewAdapter(data: ArrayList<OneKeyOrderPreviewBean.ListBean>?) :
    BaseQuickAdapter<OneKeyOrderPreviewBean.ListBean, BaseViewHolder>(R.layout.item_prview, data) {
    override fun convert(holder: BaseViewHolder, item: OneKeyOrderPreviewBean.ListBean) {
        holder.setText(R.id.name, item.shop_name)
        // A new child adapter is built on every bind, so a recycled row is always handed the
        // current shop's goods.
        val adapter = OnekeyOrderPrivewAdapter(item.goods)
        holder.getView<RecyclerView>(R.id.item_rv).apply {
            setHasFixedSize(true)
            // With nested scrolling off, the inner list moves with the outer list instead of
            // scrolling on its own.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}
