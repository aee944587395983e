package com.prirerex.xiaoyi.bean

/** A row of the group settings member grid: type 0 member, 1 add, 2 remove. */
class ChatGroupUserBean {
    var type = 0
    var name: String? = null
    var avatar: String? = null
    var groupID: String? = null
    var memberList: MutableList<String> = ArrayList()
    var reason: String? = null
}
