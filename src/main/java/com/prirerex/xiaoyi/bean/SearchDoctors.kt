/*
 * Data of searchDoctors: doctors with id, username, position, introduction, is_confirm and label
 * strings, and a user that defaults to a fresh User, so its avatar can be reached without a null
 * check.
 */
package com.prirerex.xiaoyi.bean

class SearchDoctors {
    var doctors: List<DoctorsBean>? = null

    class DoctorsBean {
        var id = 0
        var username: String? = null
        var position: String? = null
        var introduction: String? = null
        var is_confirm = 0
        var label: List<String>? = null
        var user = User()
    }

    class User {
        var avatar: String? = null
    }
}
