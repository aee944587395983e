/*
 * Binds each activity entry to an item_act row. The name, read count and creation time fill text
 * views, and the image goes to GlideUtils with a placeholder resource.
 */
package com.prirerex.xiaoyi.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.DoingsListEntityBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class ActAdapter (data: MutableList<DoingsListEntityBean.DataBean>?) :
    BaseQuickAdapter<DoingsListEntityBean.DataBean, BaseViewHolder>(R.layout.item_act, data) {
    override fun convert(holder: BaseViewHolder, item:DoingsListEntityBean.DataBean) {
        holder.setText(R.id.des, item.name)
            .setText(R.id.num, "阅读量" + item.read_num)
            .setText(R.id.time, item.createtime)

        GlideUtils.showImageView(
            context,
            R.mipmap.ic_placeholder_2_1,
            item.image,
        holder.getView(R.id.image)
        )

    }
}
