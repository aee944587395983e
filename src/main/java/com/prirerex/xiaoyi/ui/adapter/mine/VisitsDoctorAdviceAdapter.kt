/*
 * Binds prescription lines for a new consultation: the goods name, an editable dosage field, and
 * tv3/tv4, whose content depends on an adapter-wide edit flag. Edits to the dosage are written
 * straight back into the bound bean. In edit mode, tv3 passes delete clicks to the listener
 * registered with setOnDeleteListener.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.AdviceGoodsBean
import com.prirerex.xiaoyi.setTextChangeListener

/**
 * 新建问诊医嘱适配器
 */
class VisitsDoctorAdviceAdapter(data: MutableList<AdviceGoodsBean>?) : BaseQuickAdapter<AdviceGoodsBean, BaseViewHolder>(R.layout.item_prescription, data) {

    private var mIsEdit: Boolean = true

    override fun convert(helper: BaseViewHolder, item: AdviceGoodsBean) {
        helper.setText(R.id.tv1, item.goods_name)
            .setText(R.id.tv2, item.dosage)

        val et: EditText = helper.getView(R.id.tv2)
        et.isEnabled = mIsEdit
        // The callback writes into the captured bean, so the bean, not the EditText, holds the
        // dosage the caller later reads.
        et.setTextChangeListener {
            item.dosage = it
        }
        val tv:TextView = helper.getView(com.prirerex.doctor.R.id.tv3)
        // In edit mode, tv3 is a delete link and tv4 shows sku and count, e.g. "10mg x2".
        // Read-only mode shows "x2" in tv3 and only "10mg" in tv4. Without a sku tv4 stays empty.
        helper.setText(R.id.tv4, "")
        if(mIsEdit) {
            helper.setText(com.prirerex.doctor.R.id.tv3, "删除")
            tv.setOnClickListener {
                // If no listener was registered, the safe call silently ignores the click.
                mOnClickListener?.onDeleteClick(item)
            }
            if(!TextUtils.isEmpty(item.sku_name)) {
                helper.setText(R.id.tv4, item.sku_name.toString() + " x" + item.goods_num)
            }
        } else {
            helper.setText(com.prirerex.doctor.R.id.tv3, "x${item.goods_num}")
            // Removing the listener stops a recycled row that was bound in edit mode from still
            // firing delete.
            tv.setOnClickListener(null)
            if(!TextUtils.isEmpty(item.sku_name)) {
                helper.setText(R.id.tv4, item.sku_name.toString())
            }
        }


    }

    /**
     * Only stores the flag; rows already on screen keep their old mode until the list is rebound.
     */
    fun setType(isEdit: Boolean) {
        mIsEdit = isEdit
    }

    interface DeleteListener {
        fun onDeleteClick(item: AdviceGoodsBean)
    }

    private var mOnClickListener: DeleteListener? = null

    fun setOnDeleteListener(clickListener: DeleteListener) {
        mOnClickListener = clickListener
    }

}
