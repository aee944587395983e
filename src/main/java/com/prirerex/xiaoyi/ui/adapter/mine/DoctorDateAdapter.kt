package com.prirerex.xiaoyi.ui.adapter.mine

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.DoctorsReserveUserBean

class DoctorDateAdapter(data: List<DoctorsReserveUserBean.DateBean>?) :
    BaseQuickAdapter<DoctorsReserveUserBean.DateBean, BaseViewHolder>(
        R.layout.item_doctor_date,
        data as MutableList<DoctorsReserveUserBean.DateBean>?
    ) {

    /**
     * Slots are enabled only when mWeek is above 7; values 1 to 7 show grey and disabled.
     */
    private var mWeek = 1
    private var mItemSelectListener: ItemSelectListener? = null

    override fun convert(holder: BaseViewHolder, item: DoctorsReserveUserBean.DateBean) {
        holder.setText(R.id.hide_radius_none, "${item.starTime} - ${item.endTime}")
        val checkBox = holder.getView<CheckBox>(R.id.hide_radius_none)
        // Reports the user's check changes with the slot's start time; a reused box starts
        // unchecked, which also drops the pick it carried from the day shown before.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            mItemSelectListener?.let {
                it.onItemSelected(item.starTime, isChecked)
            }
        }
        checkBox.isChecked = false
        if (mWeek > 7) {
            holder.setTextColorRes(R.id.hide_radius_none, R.color.color_black)
            checkBox.isEnabled = true
        } else {
            holder.setTextColorRes(R.id.hide_radius_none, R.color.color_second_text)
            checkBox.isEnabled = false
        }
        // A slot with is_check == 1 is always shown checked and disabled, whatever the week; it
        // is already set, so it is not reported as a pick.
        if (item.is_check == 1) {
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = true
            checkBox.isEnabled = false
        }
    }

    /**
     * Does not refresh; only rows bound afterwards use the new week.
     */
    fun setWeek(week: Int) {
        this.mWeek = week
    }

    interface ItemSelectListener {
        fun onItemSelected(starTime: String, isSelected: Boolean)
    }


    fun setItemSelectListener(itemSelectListener: ItemSelectListener) {
        this.mItemSelectListener = itemSelectListener
    }


}
