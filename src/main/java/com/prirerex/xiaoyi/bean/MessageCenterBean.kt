package com.prirerex.xiaoyi.bean

class MessageCenterBean {
    /** logo is a drawable resource id. */
    class PropertyMessageBean {
        var id = 0
        var logo = 0
        var name: String? = null
        var createtime: String? = null
        var memo: String? = null
    }
}
