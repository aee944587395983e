/*
 * Binds order cards. The header shows the shop name, the number of goods lines, the total, and a
 * status label with up to two action buttons. The status string chooses that label, the button
 * captions and which buttons are visible. Below the header, one inflated child view per ordered
 * goods item is appended to a LinearLayout, and these children are rebuilt from scratch on every
 * bind. No click handling is attached in this adapter.
 */
package com.prirerex.xiaoyi.ui.adapter.mine

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.OrderListBean
import com.prirerex.xiaoyi.utils.glide.GlideUtils
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * 我的订单列表适配器
 */
class OrderAdapter(data: ArrayList<OrderListBean.DataBean>) : BaseQuickAdapter<OrderListBean.DataBean, BaseViewHolder>(R.layout.item_my_order_header, data) {
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: OrderListBean.DataBean) {
        val ordergoods = item.order_goods

        // order_goods is asserted non-null, so a null list throws here before anything is shown.
        // The count is the number of goods lines, not the sum of goods_num: two lines of x3 show
        // 2.
        helper.setText(R.id.count, ordergoods!!.size.toString())
            .setText(R.id.all_price, "合计：${item.order_price}")
        val shop = item.shop
        helper.setText(com.prirerex.doctor.R.id.busName, shop.nickname)
        val btn1:TextView = helper.getView(com.prirerex.doctor.R.id.btn1)
        val btn2: QMUIRoundButton = helper.getView(com.prirerex.doctor.R.id.btn2)
        // Each branch sets both buttons' visibility, so a recycled card never keeps the buttons of
        // its previous status. An unrecognised status matches no branch and leaves the label and
        // buttons from whatever order the card last showed.
        when(item.status) {
            "1" -> {
                helper.setText(R.id.status, "待付款")
                btn1.text = "去付款"
                btn1.visibility = View.VISIBLE
                btn2.visibility = View.VISIBLE
                btn2.text = "取消订单"
            }
            "2" -> {
                helper.setText(R.id.status, "待发货")
                // btn1's text is not set here; any stale caption it keeps stays hidden while btn1
                // is GONE.
                btn2.text = "查看订单"
                btn1.visibility = View.GONE
                btn2.visibility = View.VISIBLE
            }
            "3" -> {
                helper.setText(R.id.status, "待收货")
                btn1.visibility = View.VISIBLE
                btn1.text = "确认收货"
                btn2.visibility = View.VISIBLE
                btn2.text = "查看物流"
            }
            "4" -> {
                helper.setText(R.id.status, "已完成")
                btn1.text = "去评价"
                btn2.text = "查看物流"
                btn1.visibility = View.VISIBLE
                btn2.visibility = View.VISIBLE
            }
            "5" -> {
                helper.setText(R.id.status, "待评价")
                btn1.text = "去评价"
                btn1.visibility = View.VISIBLE
                btn2.visibility = View.GONE
            }
            "6" -> {
                helper.setText(R.id.status, "退货")
                btn1.visibility = View.GONE
                btn2.visibility = View.GONE
            }
            "7" -> {
                helper.setText(R.id.status, "订单已取消")
                btn1.visibility = View.GONE
                btn2.visibility = View.GONE
            }
        }

        // This is a plain LinearLayout despite its id, so goods are ordinary child views and are
        // not recycled.
        val goodsLayout = helper.getView<LinearLayout>(com.prirerex.doctor.R.id.recycler)
        //删除控件里面的view
        if (goodsLayout.childCount > 0) {
            // Clearing is required because the holder is reused: without it, a recycled card would
            // stack the previous order's goods above this order's.
            goodsLayout.removeAllViews()
        }
        for(index in 0  until ordergoods.size) {
            val goods = ordergoods[index]
            // Inflating with a null parent discards the root's layout params from
            // item_order_second, so the child gets LinearLayout's default size.
            val goodsView = LayoutInflater.from(context).inflate(R.layout.item_order_second, null)
            val img = goodsView.findViewById<ImageView>(com.prirerex.doctor.R.id.user_img)
            val name = goodsView.findViewById<TextView>(com.prirerex.doctor.R.id.name)
            val money = goodsView.findViewById<TextView>(com.prirerex.doctor.R.id.money)
            val num = goodsView.findViewById<TextView>(com.prirerex.doctor.R.id.num)
            GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, goods.images, img)
            name.text = goods.goods_name
            // e.g. goods_price 12.5 and goods_num 2 show "￥ 12.5" and "x2"; no line total is
            // computed.
            money.text = "￥ ${goods.goods_price}"
            num.text = "x${goods.goods_num}"
            goodsLayout.addView(goodsView)
        }
    }
}
