/*
 * Holds a product's details: id, name, thumbnail, min_price, stock, its specs and optional
 * coupons. Each spec lists its values; specList and each values list default to empty, so they can
 * be iterated without a null check.
 */
package com.prirerex.xiaoyi.bean

class GoodsInfoBean {
    var id = 0
    var name: String? = null
    var thumbnailimage: String? = null
    var min_price: String? = null
    var sku_stock = 0
    var specList: List<SpecListBean> = ArrayList()
    var couponList: List<CouponListBean>? = null

    class CouponListBean {
        var id = 0
        var reduce: String? = null
        var full: String? = null
        var is_receive = 0
        var validitytime: String? = null
    }

    /** msg is the client-side "specId-valueId" pick of this spec. */
    class SpecListBean {
        var id = 0
        var spec_name: String? = null
        var values: List<ValuesBean> = ArrayList()
        var msg = ""

        class ValuesBean {
            var id = 0
            var sku_name: String? = null
        }
    }
}
