/*
 * Binds each doctor advisory entry to an item_fans row: nickname, creation time, chief complaint
 * and the avatar, which goes through GlideUtils with the default head resource alongside it.
 */
package com.prirerex.xiaoyi.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetDoctorsAdvisoryListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class MyReferrAdapter(data: ArrayList<GetDoctorsAdvisoryListBean.DataBean>) :
    BaseQuickAdapter<GetDoctorsAdvisoryListBean.DataBean, BaseViewHolder>(R.layout.item_fans, data) {
    override fun convert(holder: BaseViewHolder, item: GetDoctorsAdvisoryListBean.DataBean) {
        holder.setText(R.id.title, item.nickname).setText(R.id.time, item.createtime).setText(R.id.des, item.chief_complaint)
        GlideUtils.showImageView(context, R.mipmap.ic_default_head, item.avatar, holder.getView(R.id.headImg))
    }
}
