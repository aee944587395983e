/*
 * Lists a product's spec groups, each with a single-choice row of value tags. A tap records
 * "specId-valueId" in that group's msg field. It then joins the msg of every group in list order
 * with commas and sends the result to the dialog listener through changeType.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GoodsInfoBean
import com.prirerex.xiaoyi.ui.dialog.SpecificationsDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class SpecificationsAdapter(data: List<GoodsInfoBean.SpecListBean>) : BaseQuickAdapter<GoodsInfoBean.SpecListBean, BaseViewHolder>(R.layout.item_spectification, data as MutableList<GoodsInfoBean.SpecListBean>) {
    override fun convert(holder: BaseViewHolder, item: GoodsInfoBean.SpecListBean) {
        holder.setText(R.id.specifications, item.spec_name)
        val tagFlowLayout = holder.getView<TagFlowLayout>(com.prirerex.doctor.R.id.flow_country)
        // Each tag is inflated from item_flow and shows the value's sku_name.
        tagFlowLayout.adapter = object : TagAdapter<GoodsInfoBean.SpecListBean.ValuesBean>(item.values) {

            override fun getView(parent: FlowLayout?, position: Int, t: GoodsInfoBean.SpecListBean.ValuesBean?): View {

                val tv = LayoutInflater.from(context)
                        .inflate(R.layout.item_flow, tagFlowLayout, false) as TextView

                tv.text = t?.sku_name
                return tv
            }
        }

        // Only one value can be selected within each spec group.
        tagFlowLayout.setMaxSelectCount(1)

        // join every spec's "specId-valueId" selection with commas
        tagFlowLayout.setOnTagClickListener { view, position, parent ->
            item.msg = "${item.id}-${item.values[position].id}"
            val buffer=StringBuilder()
            // For example, spec 3 with value 12 and spec 5 with value 20 give "3-12,5-20": a comma
            // follows each entry except the last.
            for(entry in data.withIndex()){
                if(entry.index+1==data.size){
                    buffer.append(entry.value.msg)
                }else{
                    buffer.append(entry.value.msg)
                    buffer.append(",")
                }
            }
            clickListener?.changeType(buffer.toString())
            return@setOnTagClickListener true
        }

    }

    private var clickListener: SpecificationsDialog.SpecificationsDialogClickListener?=null

    fun setClick(click: SpecificationsDialog.SpecificationsDialogClickListener){
        clickListener=click
    }

}
