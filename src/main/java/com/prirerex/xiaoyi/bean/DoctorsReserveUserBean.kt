/*
 * Holds morning and afternoon slot lists, empty by default; each slot has starTime, endTime and
 * is_check.
 */
package com.prirerex.xiaoyi.bean

class DoctorsReserveUserBean {
    var morning: List<DateBean> = ArrayList()
    var afternoon: List<DateBean> = ArrayList()

    class DateBean {
        var starTime = ""
        var endTime: String? = null
        var is_check = 0
    }
}
