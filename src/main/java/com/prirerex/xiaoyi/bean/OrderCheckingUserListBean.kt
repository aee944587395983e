/*
 * Page returned by orderCheckingUserList: each order row carries its id, order_price text, integer
 * checking_status, the shop's nickname and its goods lines, while last_page bounds further paging.
 */
package com.prirerex.xiaoyi.bean

class OrderCheckingUserListBean {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var order_price: String? = null
        var checking_status = 0
        var shop: Shop? = null
        var order_goods: List<OrderGoods>? = null
    }

    class Shop {
        var nickname: String? = null
    }

    class OrderGoods {
        var images: String? = null
        var goods_name: String? = null
        var goods_price: String? = null
        var goods_num = 0
    }
}
