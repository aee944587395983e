/*
 * Fills item_my_reservation rows for consultation rooms with the entry's user name and avatar,
 * plus start and end times. Each time is formed from appointment_date, a space, then starttime or
 * endtime. site then chooses the state label, its text color and background, whether the pay
 * button shows, and the interrogation text. Pay starts with the consultation label, and only the
 * site 2 rating case replaces it.
 */
package com.prirerex.xiaoyi.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetConsultationRoomBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class ClinicFragmentAdapter(list: MutableList<GetConsultationRoomBean.DataBean>?) : BaseQuickAdapter<GetConsultationRoomBean.DataBean, BaseViewHolder>(R.layout.item_my_reservation, list) {

    override fun convert(holder: BaseViewHolder, item: GetConsultationRoomBean.DataBean) {
        holder.setText(R.id.item_my_reservation_username_tv, item.user.username)
        holder.setText(R.id.item_my_reservation_start_time_tv, " 开始时间： " + item.appointment_date + " " + item.starttime)
        holder.setText(R.id.item_my_reservation_end_time_tv, " 结束时间： " + item.appointment_date + " " + item.endtime)
        GlideUtils.showImageView(context, R.mipmap.ic_default_head, item.user.avatar, holder.getView(R.id.item_my_reservation_img))
        holder.setText(R.id.pay, "会诊")
        // site: 0 = not started, 1 = in progress, 2 = completed
        when (item.site) {
            0 -> {
                holder.setText(R.id.item_my_reservation_state_tv, "未开始")
                holder.setTextColorRes(R.id.item_my_reservation_state_tv, R.color.color_second_text)
                holder.setBackgroundResource(R.id.item_my_reservation_state_tv, R.drawable.background_rounded_corners_style1)
                holder.setGone(R.id.pay, false)
                holder.setText(R.id.interrogation, "问诊")
            }

            1 -> {
                holder.setText(R.id.item_my_reservation_state_tv, "进行中")
                holder.setTextColorRes(R.id.item_my_reservation_state_tv, R.color.white)
                holder.setBackgroundResource(R.id.item_my_reservation_state_tv, R.drawable.background_rounded_corners_blue)
                holder.setGone(R.id.pay, false)
                holder.setText(R.id.interrogation, "问诊")
            }

            2 -> {
                holder.setText(R.id.item_my_reservation_state_tv, "已完成")
                holder.setTextColorRes(R.id.item_my_reservation_state_tv, R.color.white)
                holder.setBackgroundResource(R.id.item_my_reservation_state_tv, R.drawable.background_rounded_corners_blue)

                // Pay is hidden first. It is shown again below only when the doctor rating is
                // still pending, so completed rows that are already rated have no pay button.
                holder.setGone(R.id.pay, true)

                // A null advice makes the button offer to write the doctor's advice. Any other
                // value makes it offer to view that advice.
                if (item.advice == null) {
                    holder.setText(R.id.interrogation, "   填写医嘱   ")
                } else {
                    holder.setText(R.id.interrogation, "   查看医嘱   ")
                }

                if (item.is_doctors_star == 0) {//未去评价
                    // For example, site 2 with is_doctors_star 0 turns the pay button into a
                    // rating button and makes it visible again.
                    holder.setText(R.id.pay, "评价")
                    holder.setGone(R.id.pay, false)
                }
            }
        }
    }
}
