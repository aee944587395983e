/*
 * Binds score log rows into the item_wallet layout. Each row shows the memo as its title, the
 * creation time, and the score in des, where the sign and colour depend on the log type.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.annotation.SuppressLint
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.UserScoreLogBean

class MyPointAdapter(data: MutableList<UserScoreLogBean.ListBean>?) : BaseQuickAdapter<UserScoreLogBean.ListBean, BaseViewHolder>(R.layout.item_wallet, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: UserScoreLogBean.ListBean) {
        helper.setText(R.id.title, item.memo)
            .setText(R.id.time, item.createtime.toString())
        val view:TextView = helper.getView(com.prirerex.doctor.R.id.des)
        // Type 1 is a gain shown in red, e.g. score 20 → "+20"; type 2 is a deduction in the
        // primary text colour, "-20". Any other type leaves des untouched, so a recycled row keeps
        // its old text and colour.
        when(item.type) {
            1 -> {
                view.text = "+${item.score}"
                view.setTextColor(ContextCompat.getColor(context, R.color.air_color_red))
            }
            2 -> {
                view.text = "-${item.score}"
                view.setTextColor(ContextCompat.getColor(context, R.color.color_first_text))
            }
        }
    }
}
