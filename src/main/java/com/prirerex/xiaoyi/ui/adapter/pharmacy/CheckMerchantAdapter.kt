/*
 * Binds each merchant entry of a selected goods list to one item_check_merchants row, showing
 * nickname, stock, price and a shipping label.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.bean.SelShopGoodsBean

class CheckMerchantAdapter(data: MutableList<SelShopGoodsBean.ShopIdsBean>?) :
    BaseQuickAdapter<SelShopGoodsBean.ShopIdsBean, BaseViewHolder>(R.layout.item_check_merchants, data) {
    override fun convert(holder: BaseViewHolder, item: SelShopGoodsBean.ShopIdsBean) {
        // When is_ship is 0 the row shows 包邮 (free shipping); any other value shows 不包邮. Stock
        // reads as 库存 plus sku_stock, for example 库存8.
        holder.setText(R.id.name, item.nickname)
            .setText(R.id.num, "库存${item.sku_stock}")
            .setText(R.id.money, "${item.price}")
            .setText(R.id.youfei,if (item.is_ship == 0) "包邮" else "不包邮")
    }
}
