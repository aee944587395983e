/*
 * Lists categories, each with its name over a TagFlowLayout of its children. Each row gets a new
 * TagAdapter built from that category's list, and a tap on a tag hands the matching child object
 * to the ItemPositionListener set from outside.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetCatListWebBean
import com.prirerex.xiaoyi.interface_.ItemPositionListener
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * A category with its children as tags; tapping a child reports it to the listener.
 */
class NestedAdapter(data: java.util.ArrayList<GetCatListWebBean.ListBeanX>) :
    BaseQuickAdapter<GetCatListWebBean.ListBeanX, BaseViewHolder>(R.layout.item_spectification, data) {
    /**
     * Stays null until setItemPositionListener is called; taps before that are consumed but
     * reported to no one.
     */
    private var listener: ItemPositionListener? = null

    fun setItemPositionListener(listener: ItemPositionListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: GetCatListWebBean.ListBeanX) {
        holder.setText(R.id.specifications, item.name)
        // A null child list becomes empty, so the row shows no tags instead of failing.
        val children = item.list.orEmpty()
        val flow = holder.getView<TagFlowLayout>(R.id.flow_country)
        // The adapter is rebuilt on every bind, so a recycled row never shows the tags of the
        // category it held before.
        flow.adapter = object : TagAdapter<GetCatListWebBean.ListBeanX.ListBean>(children) {
            override fun getView(parent: FlowLayout?, position: Int, t: GetCatListWebBean.ListBeanX.ListBean?): View {
                // attachToRoot is false so the flow layout can add the tag view itself.
                val tv = LayoutInflater.from(context).inflate(R.layout.item_flow, flow, false) as TextView
                tv.text = t?.name
                return tv
            }
        }
        // Allows at most one tag to be selected at a time within a row.
        flow.setMaxSelectCount(1)
        // The position indexes children, the same list the TagAdapter was built from; returning
        // true marks the tap as handled.
        flow.setOnTagClickListener { _, position, _ ->
            listener?.position(children[position])
            true
        }
    }
}
