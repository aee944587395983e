/*
 * Wraps one info object with username, position, expertise, introduction and a publicity image
 * list that is empty by default.
 */
package com.prirerex.xiaoyi.bean

class DoctorInfoBean {
    var info = InfoBean()

    class InfoBean {
        var username: String? = null
        var position: String? = null
        var areas_of_expertise: String? = null
        var introduction: String? = null
        var publicity_images: List<String> = ArrayList()
    }
}
