/*
 * Holds a list of doctors with profile fields, is_confirm, labels and an isSelect flag that
 * defaults to false.
 */
package com.prirerex.xiaoyi.bean

class GetDepartmentDoctors {
    var list: List<ListBean>? = null

    class ListBean {
        var id = 0
        var isSelect = false
        var is_confirm = 0
        var username: String? = null
        var position: String? = null
        var introduction: String? = null
        var avatar: String? = null
        var label: List<String>? = null
    }
}
