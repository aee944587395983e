/*
 * Holds one page of goods rows plus last_page; each row has id, name, min_price, sell_num and
 * thumbnail.
 */
package com.prirerex.xiaoyi.bean

class GetGoodsListBean {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var name: String? = null
        var min_price: String? = null
        var sell_num = 0
        var thumbnailimage: String? = null
    }
}
