/*
 * Binds withdrawal records: a review status label mapped from a numeric code, a destination line
 * chosen by withdrawal mode, the creation time, and the amount shown as a deduction.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.WithoutListBean

class WithoutListAdapter(data: ArrayList<WithoutListBean.DataBean>) : BaseQuickAdapter<WithoutListBean.DataBean, BaseViewHolder>(R.layout.item_without_list, data) {
    override fun convert(helper: BaseViewHolder, item: WithoutListBean.DataBean) {

        // Codes 0, 1 and 2 map to pending, approved and rejected; any other code gives an empty
        // label.
        var status = when (item.status) {
            0 -> "未审核"
            1 -> "已通过"
            2 -> "已驳回"
            else -> ""

        }
        // Mode 1 shows the account's last four characters, e.g. "123456789" → "6789". Modes 2 and
        // 3 name WeChat and Alipay. Any other mode leaves tv_account as the recycled row had it.
        when (item.mode) {
            1 -> {
                helper.setText(com.prirerex.doctor.R.id.tv_account, " 提现到银行卡( ${getLastFour(item.account)} )")
            }
            2 -> {
                helper.setText(com.prirerex.doctor.R.id.tv_account, " 提现到" + "微信")

            }
            3 -> {
                helper.setText(com.prirerex.doctor.R.id.tv_account, " 提现到" + "支付宝")

            }
        }

        helper.setText(R.id.tv_status, status)
        helper.setText(com.prirerex.doctor.R.id.tv_createtime, item.createtime)
        helper.setText(com.prirerex.doctor.R.id.tv_money, " - ${item.money}")


    }

    /**
     * Returns the last four characters, or the whole string when it has four or fewer, e.g. "789"
     * stays "789". The empty check returns the same result early.
     */
    private fun getLastFour(string: String): String {
        if (string.isEmpty()) return ""
        return if (string.length <= 4) {
            string
        } else {
            string.substring(string.length - 4, string.length)
        }
    }
}
