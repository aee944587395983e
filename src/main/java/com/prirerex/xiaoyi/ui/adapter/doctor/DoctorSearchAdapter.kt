/*
 * Binds search-result doctors to item_home_pro_1_1. doctorDetail fills the name, position and
 * introduction, the avatar taken from the nested user, and one text tag per label. convert then
 * shows the confirmed-doctor badge only when is_confirm is 1.
 */
package com.prirerex.xiaoyi.ui.adapter.doctor

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.SearchDoctors
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class DoctorSearchAdapter(data: MutableList<SearchDoctors.DoctorsBean>?) :
    BaseQuickAdapter<SearchDoctors.DoctorsBean, BaseViewHolder>(R.layout.item_home_pro_1_1, data) {

    /**
     * Stored by setType.
     */
    private var mType: Int = 0

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: SearchDoctors.DoctorsBean) {
        doctorDetail(holder, item)
        // The badge always follows is_confirm here, so a value of 1 shows logo_high_doctor and any
        // other value hides it.
        holder.setGone(R.id.im_high_doctor, item.is_confirm != 1)
        if (item.is_confirm == 1) {
            (holder.getView<View>(R.id.im_high_doctor) as ImageView).setImageResource(R.mipmap.logo_high_doctor)
        }
    }

    /**
     * Stores the type and sends every visible row through convert again via notifyDataSetChanged.
     */
    fun setType(type: Int) {
        mType = type
        notifyDataSetChanged()
    }


    private fun doctorDetail(holder: BaseViewHolder, item: SearchDoctors.DoctorsBean) {
        holder.setText(R.id.name, item.username)
            .setText(R.id.nameTip, item.position)
            .setText(R.id.des, item.introduction)
        // The avatar comes from the nested user object, not from the doctor entry itself.
        val user = item.user
        GlideUtils.showImageView(context, R.drawable.touxiang, user.avatar, holder.getView<View>(R.id.image) as ImageView)
        val tagFlowLayout = holder.getView<View>(R.id.flow_country) as TagFlowLayout

        val label = item.label
        // label must be non-null; a tag adapter is set only when the list has entries, an empty
        // list clears the tags.
        if (!label!!.isEmpty()) {
            tagFlowLayout.apply {
                adapter = object : TagAdapter<String>(item.label) {
                    // Each label string becomes one plain TextView tag.
                    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                        val tagView = TextView(context)
                        tagView.text = t
                        return tagView
                    }
                }
            }
        } else {
            // Clearing the tag views stops a recycled row from keeping the tags of a previous
            // result.
            tagFlowLayout.removeAllViews()
        }
    }

}
