/*
 * Holds two lists of goods rows; each row pairs a goods_id and an isCheck flag with a goods object
 * that is non-null by default.
 */
package com.prirerex.xiaoyi.bean

class CommenlyGoodsCheckBean {
    var list1: List<List2Bean>? = null
    var list2: List<List2Bean>? = null

    class List2Bean {
        var goods_id = 0
        var isCheck = false
        var goods = GoodsBean()
    }

    class GoodsBean {
        var id = 0
        var name = ""
        var thumbnailimage: String? = null
        var min_price: String? = null
    }
}
