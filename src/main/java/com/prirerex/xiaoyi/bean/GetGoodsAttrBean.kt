/*
 * Wraps one SKU's details: id, sku_name, sku_data, thumbnail, sku_stock and a price string.
 */
package com.prirerex.xiaoyi.bean

class GetGoodsAttrBean {
    var info = InfoBean()

    /** sku_data is "specId-valueId,..." as sent. */
    class InfoBean {
        var id = 0
        var sku_name = ""
        var sku_data: String? = null
        var sku_thumbnail: String? = null
        var sku_stock = 0
        var price: String? = null
    }
}
