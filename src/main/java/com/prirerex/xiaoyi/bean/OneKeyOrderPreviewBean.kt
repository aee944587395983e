/*
 * Holds an order preview: rows grouped by shop_name, each with goods lines that carry name, price
 * string, buy_num, SKU name, goods_attr and thumbnail, plus a coupon list whose isSelect defaults
 * to false.
 */
package com.prirerex.xiaoyi.bean

class OneKeyOrderPreviewBean {
    var list: List<ListBean>? = null
    var couponList: List<CouponListBean>? = null

    class ListBean {
        var shop_name: String? = null
        var goods: List<GoodsBean>? = null

        class GoodsBean {
            var goods_name: String? = null
            var price: String? = null
            var buy_num = 0
            var sku_name: String? = null
            var goods_attr: String? = null
            var thumbnailimage: String? = null
        }
    }

    class CouponListBean {
        var reduce: String? = null
        var full: String? = null
        var validitytime: String? = null
        var isSelect = false
    }
}
