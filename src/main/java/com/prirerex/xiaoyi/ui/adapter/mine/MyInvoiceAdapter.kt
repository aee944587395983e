/*
 * Binds invoice rows from item_invoice, copying title, time and amount straight from each bean. A
 * checkbox appears only while the list is in edit mode. That mode is not tracked per row: it is
 * read from the bean at position 0 and cached in the adapter, so every row bound afterwards
 * follows it.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.MyInvoiceBean

/**
 * 我的发票
 */
class MyInvoiceAdapter(data: List<MyInvoiceBean.ListBean>?) : BaseQuickAdapter<MyInvoiceBean.ListBean, BaseViewHolder>(R.layout.item_invoice, data as MutableList<MyInvoiceBean.ListBean>?) {

    /**
     * Starts false and changes only when row 0 is bound, so rows bound before row 0 is (re)bound
     * still use the previous value.
     */
    private var isEdit = false

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: MyInvoiceBean.ListBean) {
        val checkbox: CheckBox = helper.getView(R.id.checkbox)
        val tv_title: TextView = helper.getView(R.id.tv_title)
        val time: TextView = helper.getView(R.id.time)
        val price: TextView = helper.getView(com.prirerex.doctor.R.id.price)
        tv_title.text = item.mome
        time.text = item.createtime
        price.text = item.money

        // the first item carries the edit state for the whole list
        if(helper.adapterPosition == 0)
            isEdit = item.isEdit

        if(isEdit) {
            checkbox.visibility = View.VISIBLE
            // The checkbox only mirrors isChoose; no listener is attached here, so a click is not
            // written back to the bean by this adapter.
            checkbox.isChecked = item.isChoose
        } else {
            // GONE rather than INVISIBLE, so the row's layout drops the checkbox's space outside
            // edit mode.
            checkbox.visibility = View.GONE
        }



    }
}
