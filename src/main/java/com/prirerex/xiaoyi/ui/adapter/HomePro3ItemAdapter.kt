/*
 * Shows each college entry of the home index as a cell with its name and image, loaded through
 * GlideUtils with a placeholder resource passed alongside it.
 */
package com.prirerex.xiaoyi.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class HomePro3ItemAdapter(data: MutableList<IndexListBean.CollegeListBean>?) :
    BaseQuickAdapter<IndexListBean.CollegeListBean, BaseViewHolder>(R.layout.item_home_pro_3_1, data) {
    override fun convert(holder: BaseViewHolder, item: IndexListBean.CollegeListBean) {
        holder.setText(R.id.name, item.name)
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, item.image, holder.getView(R.id.image))
    }
}
