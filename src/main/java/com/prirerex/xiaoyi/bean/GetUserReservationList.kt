package com.prirerex.xiaoyi.bean

class GetUserReservationList {
    var data: List<DataBean>? = null
    var last_page = 0

    class DataBean {
        var site = 0
        var appointment_date: String? = null
        var starttime: String? = null
        var endtime: String? = null
        var doctors = Doctors()
        /** A val so the adapter can smart-cast it after its null check; Gson still fills it. */
        val userConsultation: UserConsultation? = null
    }

    class Doctors {
        var username: String? = null
        var avatar: String? = null
    }

    class UserConsultation {
        var pay_status = 0
        var status = 0
    }
}
