/*
 * Data of getPrescriptionInfo: remarks and msg text plus goodslist, which starts as an empty list
 * so it is non-null when the key is absent.
 */
package com.prirerex.xiaoyi.bean

class PrescriptionInfoBean {
    var remarks: String? = null
    var msg: String? = null
    var goodslist: List<GoodslistBean> = ArrayList()

    class GoodslistBean {
        var id = 0
        var dose = ""
        var goods_name: String? = null
        var goods_num = 0
        var sku_name: String? = null
    }
}
