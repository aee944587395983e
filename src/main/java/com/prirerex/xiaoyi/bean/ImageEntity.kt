package com.prirerex.xiaoyi.bean

/** url is the uploaded files' urls joined by commas. */
class ImageEntity {
    var url: String? = null
    var imgs: List<String>? = null
}
