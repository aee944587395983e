/*
 * Binds each entry of the same activity data that ActAdapter uses to a text-only item_notice row
 * with name, introduce text and creation time, and no image.
 */
package com.prirerex.xiaoyi.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.DoingsListEntityBean

class NoticeAdapter (data: MutableList<DoingsListEntityBean.DataBean>?) :
    BaseQuickAdapter<DoingsListEntityBean.DataBean, BaseViewHolder>(R.layout.item_notice, data) {
    override fun convert(holder: BaseViewHolder, item: DoingsListEntityBean.DataBean) {
        holder.setText(R.id.name, item.name)
            .setText(R.id.content, item.introduce)
            .setText(R.id.time, item.createtime)
    }
}
