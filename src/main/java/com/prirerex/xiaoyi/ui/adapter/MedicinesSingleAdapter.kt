/*
 * Lists medicine categories as single text rows, tinting the selected ones.
 */
package com.prirerex.xiaoyi.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetCatListWebBean

class MedicinesSingleAdapter(data: java.util.ArrayList<GetCatListWebBean.ListBeanX>?) :
    BaseQuickAdapter<GetCatListWebBean.ListBeanX, BaseViewHolder>(R.layout.item_tv, data) {
    override fun convert(holder: BaseViewHolder, item: GetCatListWebBean.ListBeanX) {
        // Colour comes only from item.select, so a row changes colour only once the adapter is
        // notified after that flag changes.
        holder.setText(R.id.tv, item.name).setTextColorRes(R.id.tv, if (item.select) R.color.colorPrimary else R.color.color_black)
    }
}
