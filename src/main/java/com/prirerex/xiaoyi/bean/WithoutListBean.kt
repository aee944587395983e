package com.prirerex.xiaoyi.bean

class WithoutListBean {
    var data: List<DataBean>? = null
    var last_page = 0

    /** status 0 pending, 1 approved, 2 rejected; mode 1 bank card, 2 WeChat, 3 Alipay. */
    class DataBean {
        var status = 0
        var mode = 0
        var account = ""
        var createtime: String? = null
        var money: String? = null
    }
}
