/*
 * Shows a shopping cart grouped by shop, with one row per shop and a nested list of that shop's
 * goods drawn by ShopCartItemAdapter. Taps on a goods row's checkbox or its minus and plus buttons
 * are turned into calls on adapterClick, which get the shop row position and the goods row
 * position. The adapter never changes the cart data itself: the listener set through
 * setShopCartAdapterClick must update the beans and refresh the lists. With no listener set, the
 * taps do nothing except the minimum-quantity toast.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import android.widget.CheckBox

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R

class ShopCartAdapter(data: List<GetShopCartBean.ListBean>?) : BaseQuickAdapter<GetShopCartBean.ListBean, BaseViewHolder>(R.layout.item_shop_cart_head, data as MutableList<GetShopCartBean.ListBean>?) {
    override fun convert(holder: BaseViewHolder, item: GetShopCartBean.ListBean) {
        holder.setText(R.id.more_tv, item.shop_name)
        // Each bind builds a new inner adapter over this shop's goods list, so a recycled row
        // shows only the current shop's items.
        val recyclerView = holder.getView<RecyclerView>(com.prirerex.doctor.R.id.recycler)
        val shopCartItemAdapter = ShopCartItemAdapter(item.goods)
        holder.getView<CheckBox>(com.prirerex.doctor.R.id.hide_radius_none).isChecked = item.isSelect
        recyclerView.setHasFixedSize(true)
        // The inner list does not scroll by itself, so the outer cart list handles all scrolling.
        recyclerView.isNestedScrollingEnabled =
                false
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter =
                shopCartItemAdapter

        // Only these ids are sent on to the child click listener below; taps elsewhere on a goods
        // row are not handled here.
        shopCartItemAdapter.addChildClickViewIds(R.id.checkbox, com.prirerex.doctor.R.id.jian, com.prirerex.doctor.R.id.jia)
        shopCartItemAdapter.setOnItemChildClickListener { _, view, position ->
            val goodsBeans = item.goods
            when (view.id) {
                com.prirerex.doctor.R.id.jia -> {
                    // The new count is sent as an Int and as a String; for example, buy_num 2
                    // gives 3 and "3".
                    val count = goodsBeans[position].buy_num + 1
                    // holder.adapterPosition is read when the tap happens, so it gives the shop's
                    // current position rather than the one it had at bind time.
                    adapterClick?.upData(holder.adapterPosition, position, count, goodsBeans[position].id, goodsBeans[position].gid, count.toString(), goodsBeans[position].is_checking)
                }
                com.prirerex.doctor.R.id.jian -> {
                    val count = goodsBeans[position].buy_num - 1
                    // quantity may not drop below 1
                    if (count == 0) {
                        ToastUtils.showShort("数量最小为1")
                        return@setOnItemChildClickListener
                    }
                    adapterClick?.upData(holder.adapterPosition, position, count, goodsBeans[position].id, goodsBeans[position].gid, count.toString(), goodsBeans[position].is_checking)
                }
                R.id.checkbox -> {
                    LogUtils.e(holder.adapterPosition)
                    // No isSelect flag is changed here; the listener has to toggle the selection
                    // and rebind the rows.
                    adapterClick?.itemSelect(holder.adapterPosition, position)
                }
            }
        }
    }

    var adapterClick: ShopCartItemClick? = null

    fun setShopCartAdapterClick(click: ShopCartItemClick) {
        adapterClick = click
    }


    /**
     * level1 is the shop row position and level2 is the goods position within that shop.
     */
    interface ShopCartItemClick {
        fun itemSelect(level1: Int, level2: Int)
        fun upData(level1: Int, level2: Int, number: Int, sku_id: Int, goods_id: Int, buys_num: String, type: Int)
    }
}
