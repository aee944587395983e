/*
 * Gives date strings in yyyy-MM-dd form and Chinese weekday names.
 */
package com.prirerex.xiaoyi.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    private val format get() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    fun getMondayOfThisWeek(): String {
        val c = Calendar.getInstance()
        // DAY_OF_WEEK counts Sunday as 1: Monday (2+5)%7 = 0 stays, Wednesday (4+5)%7 = 2 goes
        // back two days, Sunday (1+5)%7 = 6 goes back six.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7))
        return format.format(c.time)
    }

    fun getNextDay(date: String): String {
        val c = Calendar.getInstance()
        c.time = format.parse(date)!!
        c.add(Calendar.DAY_OF_MONTH, 1)
        return format.format(c.time)
    }

    /**
     * n runs 0 to 6 with 0 for 周日; any other value throws.
     */
    fun Week(n: Int) = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[n]
}
