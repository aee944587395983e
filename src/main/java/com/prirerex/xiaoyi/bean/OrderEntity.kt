/*
 * Holds an order's info block, whose order_goods lines each give goods name, sku name, price text,
 * quantity and one image string.
 */
package com.prirerex.xiaoyi.bean

class OrderEntity {
    var info: InfoBean? = null

    class InfoBean {
        var order_goods: List<OrderGoodsBean>? = null

        class OrderGoodsBean {
            var goods_name: String? = null
            var sku_name: String? = null
            var goods_price: String? = null
            var goods_num = 0
            var images: String? = null
        }
    }
}
