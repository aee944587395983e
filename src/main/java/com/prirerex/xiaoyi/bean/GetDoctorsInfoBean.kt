/*
 * Wraps one doctor's profile: id, is_collect, username, avatar, text fields and scroll images,
 * empty by default. Every class is Serializable so the profile can be put in a Bundle.
 */
package com.prirerex.xiaoyi.bean

import java.io.Serializable

class GetDoctorsInfoBean : Serializable {
    var info = InfoBean()

    class InfoBean : Serializable {
        var id = 0
        var is_collect = 0
        var username = ""
        var avatar: String? = null
        var position: String? = null
        var areas_of_expertise: String? = null
        var introduction: String? = null
        var scroll_images: List<String> = ArrayList()
    }
}
