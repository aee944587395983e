/*
 * Holds a shopping cart grouped by shop: each shop has a name, a selection flag and its goods, and
 * each goods entry carries ids, quantity, names, price text, thumbnail and its own selection flag.
 */
package com.prirerex.xiaoyi.ui.adapter.pharmacy

class GetShopCartBean {
    var list: List<ListBean>? = null

    class ListBean {
        var shop_name: String? = null
        var isSelect = false
        var goods: List<GoodsBean> = ArrayList()

        /** id is the sku id, gid the goods id. */
        class GoodsBean {
            var id = 0
            var gid = 0
            var is_checking = 0
            var buy_num = 0
            var goods_name: String? = null
            var sku_name: String? = null
            var all_price: String? = null
            var thumbnailimage: String? = null
            var isSelect = false
        }
    }
}
