/*
 * Comment page shared by getDoctorsCommentList and getCollegeComment: rows with the commenting
 * user's nickname and avatar, star fields and startime, plus last_page.
 */
package com.prirerex.xiaoyi.bean

class SchoolCommentBean {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var user: User? = null
        var startime: String? = null
        var star_desc: String? = null
        var is_star = 0
        var star = 0
    }

    class User {
        var nickname: String? = null
        var avatar: String? = null
    }
}
