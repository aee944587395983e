/*
 * Shows orders under checking, one card each: shop nickname, number of goods entries, total price,
 * a status text, and one inflated item_order_second row per goods entry. The goods rows live in a
 * LinearLayout inside the recycled card, so they are removed and rebuilt on every bind.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderCheckingUserListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils

class CheckAdapter(data: List<OrderCheckingUserListBean.DataBean>?) :
    BaseQuickAdapter<OrderCheckingUserListBean.DataBean, BaseViewHolder>(
        R.layout.item_my_check_head,
        data as MutableList<OrderCheckingUserListBean.DataBean>?
    ) {

    override fun convert(
        holder: BaseViewHolder,
        item: OrderCheckingUserListBean.DataBean
    ) {
        // shop and order_goods must be non-null, or the !! throws.
        item.shop!!.let {
            holder.setText(R.id.busName, it.nickname)
        }
        item.order_goods!!.let {
            // The count is the number of goods entries, not the sum of goods_num. For example, two
            // entries with goods_num 3 and 1 show 2.
            holder.setText(R.id.count, "${it.size}")
                .setText(R.id.all_price, "合计：${item.order_price}")

            val statusView = holder.getView<TextView>(R.id.status)
            // Statuses 1 to 5 map to paid, sampled, sent for testing, testing and report. Any
            // other value leaves the text of a recycled view unchanged.
            when (item.checking_status) {
                1 -> {
                    statusView.text = "已付款"
                }
                2 -> {
                    statusView.text = "已采样"
                }
                3 -> {
                    statusView.text = "送检中"
                }
                4 -> {
                    statusView.text = "检测中"
                }
                5 -> {
                    statusView.text = "报告单"
                }
            }
            val goodsLayout = holder.getView<LinearLayout>(R.id.recycler)
            // Clearing first keeps rows from an earlier order out of this card.
            if (goodsLayout.childCount > 0) {
                goodsLayout.removeAllViews()
            }
            for (i in 0 until it.size) {
                // The row is inflated with no parent, so the layout params of its XML root are not
                // applied.
                val goodsView = LayoutInflater.from(context).inflate(R.layout.item_order_second, null)
                val ico = goodsView.findViewById<ImageView>(R.id.user_img)
                val name = goodsView.findViewById<TextView>(R.id.name)
                val money = goodsView.findViewById<TextView>(R.id.money)
                val num = goodsView.findViewById<TextView>(R.id.num)
                GlideUtils.showImageView(
                    context, R.mipmap.ic_placeholder_1_1, it[i].images,
                    ico
                )
                name.text = it[i].goods_name
                money.text = it[i].goods_price
                num.text = "x" + it[i].goods_num
                goodsLayout.addView(goodsView)
            }
        }
    }


}
