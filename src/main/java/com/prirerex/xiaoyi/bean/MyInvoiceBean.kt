/*
 * Holds a list of rows with id, mome, createtime, money and two flags, isEdit and isChoose.
 */
package com.prirerex.xiaoyi.bean

class MyInvoiceBean {
    var list: List<ListBean>? = null

    class ListBean {
        var id = 0
        var mome: String? = null
        var createtime: String? = null
        var money: String? = null
        var isEdit = false
        var isChoose = false
    }
}
