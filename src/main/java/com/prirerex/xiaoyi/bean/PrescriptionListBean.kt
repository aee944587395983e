/*
 * Page of getPrescriptionList: rows with id, nickname, avatar, diagnosis and createtime, plus
 * last_page as the paging bound.
 */
package com.prirerex.xiaoyi.bean

class PrescriptionListBean {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var nickname: String? = null
        var avatar: String? = null
        var diagnosis: String? = null
        var createtime: String? = null
    }
}
