/*
 * Binds doctor list entries to item_home_pro_1_1 with the name, position, introduction and avatar.
 * It shows the confirmed-doctor badge when is_confirm is 1 and fills the flow layout with one text
 * tag per label. Unlike the department and search adapters, it has no type mode.
 */
package com.prirerex.xiaoyi.ui.adapter.doctor

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.DoctorsListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class DoctorListAdapter(data: MutableList<DoctorsListBean.DataBean>?) :
    BaseQuickAdapter<DoctorsListBean.DataBean, BaseViewHolder>(R.layout.item_home_pro_1_1, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: DoctorsListBean.DataBean) {
        holder.setText(R.id.name, item.username)
            .setText(R.id.nameTip, item.position)
            .setText(R.id.des, item.introduction)
        // Uses the square placeholder for the avatar, not the touxiang drawable the other doctor
        // adapters use.
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.avatar, holder.getView<View>(R.id.image) as ImageView)
        // is_confirm == 1 shows logo_high_doctor on the badge; other values hide the badge.
        holder.setGone(R.id.im_high_doctor, item.is_confirm != 1)
        if (item.is_confirm == 1) {
            (holder.getView<View>(R.id.im_high_doctor) as ImageView).setImageResource(R.mipmap.logo_high_doctor)
        }
        val tagFlowLayout = holder.getView<View>(R.id.flow_country) as TagFlowLayout

        val label = item.label
        // label must be non-null; an empty list clears the tags.
        if (!label!!.isEmpty()) {
            tagFlowLayout.apply {
                // A fresh TagAdapter is set on each bind, which rebuilds the tag views from this
                // item's label list.
                adapter = object : TagAdapter<String>(item.label) {
                    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                        val tagView = TextView(context)
                        tagView.text = t
                        return tagView
                    }
                }
            }
        } else {
            // An empty label list clears the tag views, so a recycled row does not keep the tags
            // of the doctor it showed before.
            tagFlowLayout.removeAllViews()
        }
    }
}
