/*
 * Binds department doctor entries to item_home_pro_1_1. doctorDetail fills the name, position,
 * introduction, avatar and label tags, and convert then sets the corner badge according to mType.
 * The shared mType state changes only through setType, which rebinds every row so the badge mode
 * takes effect at once.
 */
package com.prirerex.xiaoyi.ui.adapter.doctor

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetDepartmentDoctors
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class DoctorDepartmentListAdapter(data: MutableList<GetDepartmentDoctors.ListBean>?) :
    BaseQuickAdapter<GetDepartmentDoctors.ListBean, BaseViewHolder>(R.layout.item_home_pro_1_1, data) {
    /**
     * Badge mode read by convert, where 5 selects the selection badge and any other value the
     * confirmed-doctor badge.
     */
    private var mType: Int = 0

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: GetDepartmentDoctors.ListBean) {
        doctorDetail(holder, item)
        // In type 5 the badge shows jiaobiao only for selected items and is hidden otherwise; in
        // other types it shows logo_high_doctor only when is_confirm == 1.
        if (mType == 5) {
            if (item.isSelect) {
                holder.setGone(R.id.im_high_doctor, false)
                (holder.getView<View>(R.id.im_high_doctor) as ImageView).setImageResource(R.mipmap.jiaobiao)
            } else {
                holder.setGone(R.id.im_high_doctor, true)
            }
        } else {
            holder.setGone(R.id.im_high_doctor, item.is_confirm != 1)
            if (item.is_confirm == 1) {
                (holder.getView<View>(R.id.im_high_doctor) as ImageView).setImageResource(R.mipmap.logo_high_doctor)
            }
        }
    }

    /**
     * notifyDataSetChanged forces every visible row through convert again so the new badge mode
     * shows right away.
     */
    fun setType(type: Int) {
        mType = type
        notifyDataSetChanged()
    }


    /**
     * Binds everything except the badge, which convert sets after this call.
     */
    private fun doctorDetail(holder: BaseViewHolder, item: GetDepartmentDoctors.ListBean) {
        holder.setText(R.id.name, item.username)
            .setText(R.id.nameTip, item.position)
            .setText(R.id.des, item.introduction)
        // Uses the touxiang drawable as the placeholder for the avatar.
        GlideUtils.showImageView(context, R.drawable.touxiang, item.avatar, holder.getView<View>(R.id.image) as ImageView)
        val tagFlowLayout = holder.getView<View>(R.id.flow_country) as TagFlowLayout

        val label = item.label
        // label must be non-null; a tag adapter is set only when the list has entries, an empty
        // list clears the tags.
        if (!label!!.isEmpty()) {
            tagFlowLayout.apply {
                // Each label string becomes one plain TextView tag in the flow layout.
                adapter = object : TagAdapter<String>(item.label) {
                    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                        val tagView = TextView(context)
                        tagView.text = t
                        return tagView
                    }
                }
            }
        } else {
            // Removing the views keeps a recycled row from showing the tags of a previous doctor.
            tagFlowLayout.removeAllViews()
        }
    }

}
