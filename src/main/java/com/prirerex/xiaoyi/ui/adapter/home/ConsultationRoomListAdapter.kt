/*
 * Shows consultation list entries in the shared item_my_reservation layout. The state label comes
 * from site, the end time is shown only for completed rows, and the pay view is shown only when
 * status is 0.
 */
package com.prirerex.xiaoyi.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetConsultationRoomBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

/**
 * @Description: 会诊列表
 */
class ConsultationRoomListAdapter(data: ArrayList<GetConsultationRoomBean.DataBean>) : BaseQuickAdapter<GetConsultationRoomBean.DataBean, BaseViewHolder>(R.layout.item_my_reservation, data) {


    override fun convert(holder: BaseViewHolder, item: GetConsultationRoomBean.DataBean) {
        // Any site other than 0, 1 or 2 yields an empty state label.
        holder.setText(R.id.item_my_reservation_state_tv, when (item.site) {
            0 -> "未开始"
            1 -> "进行中"
            2 -> "已完成"
            else -> ""
        })

        holder.setText(R.id.item_my_reservation_username_tv, item.user.username)
        holder.setText(R.id.item_my_reservation_start_time_tv, " 开始时间:  "+ item.appointment_date + " " + item.starttime)
        // setVisible keeps the hidden view's space, unlike setGone. The end-time text is still
        // filled in below even while it is hidden.
        holder.setVisible(R.id.item_my_reservation_end_time_tv, item.site == 2)
        holder.setText(R.id.item_my_reservation_end_time_tv, " 结束时间:" + item.appointment_date + " " + item.endtime)
        holder.setVisible(R.id.pay,item.status==0)

        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.user.avatar, holder.getView(R.id.item_my_reservation_img))
    }
}
