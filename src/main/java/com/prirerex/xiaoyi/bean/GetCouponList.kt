/*
 * Holds a list of coupons: reduce and full amounts as strings, is_receive and validitytime.
 */
package com.prirerex.xiaoyi.bean

class GetCouponList {
    var list: List<ListBean>? = null

    class ListBean {
        var id = 0
        var reduce: String? = null
        var full: String? = null
        var is_receive = 0
        var validitytime: String? = null
    }
}
