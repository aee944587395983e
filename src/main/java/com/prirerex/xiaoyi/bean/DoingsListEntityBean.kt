/*
 * Holds one page of rows plus last_page; each row has id, name, read_num, createtime, image and
 * introduce.
 */
package com.prirerex.xiaoyi.bean

class DoingsListEntityBean {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var id = 0
        var name: String? = null
        var read_num = 0
        var createtime: String? = null
        var image: String? = null
        var introduce: String? = null
    }
}
