/*
 * Page returned by getOrderList: order rows with their shop and goods lines, plus last_page as the
 * paging bound.
 */
package com.prirerex.xiaoyi.bean

class OrderListBean {
    var data: List<DataBean>? = null
    var last_page = 0

    /** status is a string code "1".."7". */
    class DataBean {
        var id = 0
        var status: String? = null
        var order_price: String? = null
        /**
         * Stays non-null when the JSON lacks a shop key, because Gson keeps the value the
         * constructor set.
         */
        var shop = Shop()
        var order_goods: List<OrderGoods>? = null
    }

    class Shop {
        var nickname: String? = null
    }

    class OrderGoods {
        var goods_id = 0
        var sku_id = 0
        var images: String? = null
        var goods_name: String? = null
        var goods_price: String? = null
        var goods_num = 0
    }
}
