/*
 * Data of selShopGoods: shop_ids rows, each with nickname, sku_stock, price text and is_ship.
 */
package com.prirerex.xiaoyi.bean

class SelShopGoodsBean {
    var shop_ids: List<ShopIdsBean>? = null

    class ShopIdsBean {
        var nickname: String? = null
        var sku_stock = 0
        var price: String? = null
        var is_ship = 0
    }
}
