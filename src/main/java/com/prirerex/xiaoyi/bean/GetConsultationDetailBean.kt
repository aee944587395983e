/*
 * Holds one consultation's detail: the user's id, avatar and nickname, the case text fields,
 * material images, and an optional advice and prescription list. Every class is Serializable so
 * the whole tree can go into a Bundle; a nested class without Serializable would make that
 * serialization fail.
 */
package com.prirerex.xiaoyi.bean

import java.io.Serializable

class GetConsultationDetailBean : Serializable {
    var info = InfoBean()

    class InfoBean : Serializable {
        var user_id = 0
        var avatar = ""
        var nickname = ""
        var chief_complaint: String? = null
        var history_of_present_illness: String? = null
        var past_history: String? = null
        var remark: String? = null
        var material: List<String>? = null
        var advice: AdviceBean? = null
        var advicePrescription: List<AdvicePrescriptionBean>? = null
    }

    class AdviceBean : Serializable {
        var diagnosis: String? = null
        var advice: String? = null
    }

    class AdvicePrescriptionBean : Serializable {
        var goods_id = 0
        var sku_id = 0
        var goods_num = 0
        var goods_name: String? = null
        var sku_name: String? = null
        var dosage: String? = null
    }
}
