/*
 * Holds one review: the user's nickname and avatar, note, SKU name, createtime, a float star
 * rating and comment images.
 */
package com.prirerex.xiaoyi.bean

class GoodsCommentBean {
    var user = User()
    var note: String? = null
    var goods_sku_name: String? = null
    var createtime: String? = null
    var star = 0f
    var commentimages: List<String>? = null

    class User {
        var nickname: String? = null
        var avatar: String? = null
    }
}
