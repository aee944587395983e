/*
 * Wraps one info object with a user_id, case text fields, a diagnosis and an image list.
 */
package com.prirerex.xiaoyi.bean

class GetDoctorsAdvisoryInfo {
    var info = InfoBean()

    class InfoBean {
        var user_id = 0
        var chief_complaint: String? = null
        var history_of_present_illness: String? = null
        var past_history: String? = null
        var diagnosis: String? = null
        var images: List<String>? = null
    }
}
