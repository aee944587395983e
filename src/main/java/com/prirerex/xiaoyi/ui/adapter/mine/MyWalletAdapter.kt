/*
 * Binds money log rows into item_wallet: memo, creation time and a signed, coloured amount in des.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.annotation.SuppressLint
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.MoneyListBean

class MyWalletAdapter(data: MutableList<MoneyListBean.ListBean>?) : BaseQuickAdapter<MoneyListBean.ListBean, BaseViewHolder>(R.layout.item_wallet, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: MoneyListBean.ListBean) {
        helper.setText(R.id.title, item.memo)
            .setText(R.id.time, item.createtime.toString())
        val view:TextView = helper.getView(com.prirerex.doctor.R.id.des)
        // Type 1 shows money 5.00 as "+5.00" in red, and type 2 as "-5.00" in the primary text
        // colour. The sign is added here, so a value that already carries one shows two signs.
        // Other types leave des as it was on the recycled row.
        when(item.type) {
            1 -> {
                view.text = "+${item.money}"
                view.setTextColor(ContextCompat.getColor(context, R.color.air_color_red))
            }
            2 -> {
                view.text = "-${item.money}"
                view.setTextColor(ContextCompat.getColor(context, R.color.color_first_text))
            }
        }

    }
}
