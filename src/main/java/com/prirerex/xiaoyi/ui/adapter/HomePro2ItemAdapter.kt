/*
 * Binds one activity entry per row: its name, a read-count label made by putting a fixed prefix
 * before read_num, its creation time text, and an image loaded through GlideUtils with a
 * placeholder drawable.
 */
package com.prirerex.xiaoyi.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.IndexListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class HomePro2ItemAdapter(data: MutableList<IndexListBean.DoingsListBean>?) :
    BaseQuickAdapter<IndexListBean.DoingsListBean, BaseViewHolder>(R.layout.item_home_pro_2_1, data) {

    override fun convert(holder: BaseViewHolder, item: IndexListBean.DoingsListBean) {
        holder.setText(R.id.name, item.name)
            .setText(R.id.num, "阅读量" + item.read_num)
            .setText(R.id.time, item.createtime)

        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.image, holder.getView<ImageView>(R.id.image))
    }
}
