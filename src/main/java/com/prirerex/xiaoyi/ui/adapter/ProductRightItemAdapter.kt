/*
 * Fills each item_tv row with one entry's department_name2 text, one department per row in the
 * right-hand list.
 */
package com.prirerex.xiaoyi.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.GetHospitalDepartmentBean

class ProductRightItemAdapter(data: List<GetHospitalDepartmentBean.ListBean.NextBean>?) :
    BaseQuickAdapter<GetHospitalDepartmentBean.ListBean.NextBean, BaseViewHolder>(R.layout.item_tv, data as MutableList<GetHospitalDepartmentBean.ListBean.NextBean>?) {

    override fun convert(holder: BaseViewHolder, item: GetHospitalDepartmentBean.ListBean.NextBean) {
        holder.setText(R.id.tv, item.department_name2)
    }
}
