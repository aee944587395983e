/*
 * Holds three counts, zong_num, user_num and doctors_num, and a paged list of people with
 * nickname, mobile, avatar and createtime.
 */
package com.prirerex.xiaoyi.bean

class FansBean {
    var zong_num = 0
    var user_num = 0
    var doctors_num = 0
    var list = ListBean()

    class ListBean {
        var data: List<DataBean>? = null
        var last_page = 0

        /** createtime is epoch milliseconds. */
        class DataBean {
            var createtime = 0L
            var nickname: String? = null
            var mobile: String? = null
            var avatar: String? = null
        }
    }
}
