/*
 * Renders reservations in the shared item_my_reservation row. site selects the state label and the
 * interrogation button text, and the doctor's name and avatar fill the header. The pay button
 * depends on the nested userConsultation record: it is hidden when the record is absent, and
 * otherwise labelled for payment or for the consultation.
 */
package com.prirerex.xiaoyi.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetUserReservationList
import com.prirerex.xiaoyi.utils.glide.GlideUtils

/**
 * @Description: 我的预约adapter
 */
class UserReservationListAdapter( data: ArrayList<GetUserReservationList.DataBean>) : BaseQuickAdapter<GetUserReservationList.DataBean, BaseViewHolder>(R.layout.item_my_reservation,data) {
    override fun convert(holder: BaseViewHolder, item: GetUserReservationList.DataBean) {
        // Both strings start empty, so a site outside 0 to 2 blanks the state label and the
        // interrogation button.
        var stateStr = ""
        var interrogation = "" //问诊
        // site: 0 = not started, 1 = in progress, 2 = completed
        when (item.site) {
            0 -> {
                stateStr = "未开始"
                interrogation = "问诊"
            }

            1 -> {
                stateStr = "进行中"
                interrogation = "问诊"
            }

            2 -> {
                stateStr = "已完成"
                interrogation = "   查看医嘱   "
            }
        }

        holder.setText(R.id.item_my_reservation_state_tv, stateStr)

        holder.setText(R.id.interrogation, interrogation)
        holder.setText(R.id.item_my_reservation_username_tv, item.doctors.username)
        holder.setText(R.id.item_my_reservation_start_time_tv, " 开始时间:  " + item.appointment_date + " " + item.starttime)
        holder.setText(R.id.item_my_reservation_end_time_tv, " 结束时间:  " + item.appointment_date + " " + item.endtime)


        // Worked cases: pay_status 0 shows the payment label whatever status is. pay_status 1 with
        // status 0 shows the consultation label. pay_status 1 with status 1 hides the button.
        if (item.userConsultation != null) {
            if (item.userConsultation.pay_status == 0) {//待支付
                holder.setText(R.id.pay, "去付款")
                holder.setGone(R.id.pay, false)
            } else {
                if (item.userConsultation.status == 0) {//会诊未开始显示按钮
                    holder.setText(R.id.pay, "会诊")
                    holder.setGone(R.id.pay, false)
                } else {
                    holder.setGone(R.id.pay, true)
                }
            }
        } else {
            holder.setGone(R.id.pay, true)
        }



        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.doctors.avatar, holder.getView(R.id.item_my_reservation_img))

    }
}
