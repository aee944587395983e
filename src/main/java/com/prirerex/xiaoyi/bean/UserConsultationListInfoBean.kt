/*
 * Data of userConsultationListInfo: nullable text fields of one consultation record plus a
 * material list of strings.
 */
package com.prirerex.xiaoyi.bean

class UserConsultationListInfoBean {
    var chief_complaint: String? = null
    var history_of_present_illness: String? = null
    var past_history: String? = null
    var remark: String? = null
    var diagnosis: String? = null
    var material: List<String>? = null
}
