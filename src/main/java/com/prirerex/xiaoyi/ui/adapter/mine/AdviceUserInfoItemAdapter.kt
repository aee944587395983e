/*
 * Shows a prescription's goods as rows with name, dose, quantity and sku name. While the type is
 * 0, the dose can be edited in place, and each edit is written back into the bound item.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.PrescriptionInfoBean
import com.prirerex.xiaoyi.setTextChangeListener

class AdviceUserInfoItemAdapter(data: MutableList<PrescriptionInfoBean.GoodslistBean>?) :
    BaseQuickAdapter<PrescriptionInfoBean.GoodslistBean, BaseViewHolder>(
        R.layout.item_prescription, data
    ) {
    private var mType: Int = 0

    override fun convert(holder: BaseViewHolder, item: PrescriptionInfoBean.GoodslistBean) {
        holder.setText(R.id.tv1, item.goods_name)
            .setText(R.id.tv2, item.dose)
            .setText(R.id.tv3, "x" + item.goods_num)
            .setText(R.id.tv4, item.sku_name.toString())
        // setType only stores the value. Rows that are already bound keep their enabled state
        // until they are bound again.
        holder.setEnabled(R.id.tv2,mType == 0)
        val dosage = holder.getView<EditText>(R.id.tv2)
        // Each change is stored in item.dose, so the list data holds what the user typed.
        dosage.setTextChangeListener {
            item.dose = it
        }
    }

    fun setType(type: Int) {
        mType = type
    }
}
