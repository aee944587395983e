package com.prirerex.xiaoyi.bean

import java.io.Serializable

/** An item of the bare list orderCheckingList returns. */
class OrderCheckingListBean : Serializable {
    var id = 0
    var avatar: String? = null
    var nickname: String? = null
    var createtime: String? = null
    var images: List<String>? = null
    var diagnosis: String? = null
}
