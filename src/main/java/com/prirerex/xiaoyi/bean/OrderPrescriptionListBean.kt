/*
 * Holds prescription lines, each with goods name, dose, quantity and sku name.
 */
package com.prirerex.xiaoyi.bean

class OrderPrescriptionListBean {
    var list: List<ListBean>? = null

    class ListBean {
        var goods_name: String? = null
        var dose: String? = null
        var goods_num = 0
        var sku_name: String? = null
    }
}
