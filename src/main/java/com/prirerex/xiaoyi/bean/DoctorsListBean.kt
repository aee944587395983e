/*
 * Holds one page of doctor rows plus last_page; each row has id, profile text, avatar, is_confirm
 * and labels.
 */
package com.prirerex.xiaoyi.bean

class DoctorsListBean {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var username: String? = null
        var position: String? = null
        var introduction: String? = null
        var avatar: String? = null
        var is_confirm = 0
        var label: List<String>? = null
    }
}
