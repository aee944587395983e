/*
 * Binds each prescription entry to an item_fans row: nickname, creation time, the diagnosis as
 * description, and the avatar through GlideUtils with the default head resource alongside it.
 */
package com.prirerex.xiaoyi.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.PrescriptionListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class PrescriptionAdapter(data: ArrayList<PrescriptionListBean.DataBean>) :
    BaseQuickAdapter<PrescriptionListBean.DataBean, BaseViewHolder>(R.layout.item_fans, data) {
    override fun convert(holder: BaseViewHolder, item: PrescriptionListBean.DataBean) {
        holder.setText(R.id.title, item.nickname).setText(R.id.time, item.createtime).setText(R.id.des, item.diagnosis)
        GlideUtils.showImageView(context, R.mipmap.ic_default_head, item.avatar, holder.getView(R.id.headImg))
    }
}
