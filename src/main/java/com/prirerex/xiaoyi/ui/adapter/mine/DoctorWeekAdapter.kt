/*
 * Shows a strip of days. Each item is a string "week,day" with a numeric first part and a date
 * text second part. Numbers 7 or below are greyed and later ones black, and the day whose number
 * equals selectedPosition gets the blue border.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.utils.DateUtils

class DoctorWeekAdapter(data: List<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_doctor_week, data as MutableList<String>?) {

    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: String) {
        // The weekday label uses the number mod 7, so 8 and 1 give the same label. A string with
        // no comma, or with a non-numeric first part, throws.
        val week = item.split(",")[0].toInt()
        val day = item.split(",")[1]
        holder.setText(R.id.tv_week, DateUtils.Week(week % 7))
            .setText(R.id.tv_day, day)
        // This matches DoctorDateAdapter, which enables slots only when its week is above 7.
        if (week <= 7) {
            holder.setTextColorRes(R.id.tv_week, R.color.color_second_text)
                .setTextColorRes(R.id.tv_day, R.color.color_second_text)
        } else {
            holder.setTextColorRes(R.id.tv_week, R.color.color_black)
                .setTextColorRes(R.id.tv_day, R.color.color_black)
        }
        // selectedPosition is compared with the week number in the item, not with the adapter
        // position.
        if (week == selectedPosition) {
            holder.setBackgroundResource(R.id.lin, R.drawable.common_textview_border_blue)
        } else {
            holder.setBackgroundResource(R.id.lin, R.drawable.common_textview_border_white)
        }
    }

    fun setSelected(position: Int) {
        this.selectedPosition = position
        notifyDataSetChanged()
    }

}
