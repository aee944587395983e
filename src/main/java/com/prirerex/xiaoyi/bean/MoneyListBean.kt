/*
 * Holds a list of money records, each with type, memo, createtime and a money string.
 */
package com.prirerex.xiaoyi.bean

class MoneyListBean {
    var list: List<ListBean>? = null

    /** type 1 income, 2 expense. */
    class ListBean {
        var type = 0
        var memo: String? = null
        var createtime: String? = null
        var money: String? = null
    }
}
