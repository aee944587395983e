/*
 * Holds one page of goods rows plus last_page; edit and choose are flags that default to false.
 */
package com.prirerex.xiaoyi.bean

class MyGoodsCollect {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var name: String? = null
        var min_price: String? = null
        var thumbnailimage: String? = null
        var edit = false
        var choose = false
    }
}
