/*
 * Holds one page of rows plus last_page; each row has id, nickname, avatar, chief_complaint and
 * createtime.
 */
package com.prirerex.xiaoyi.bean

class GetDoctorsAdvisoryList {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var nickname: String? = null
        var avatar: String? = null
        var chief_complaint: String? = null
        var createtime: String? = null
    }
}
