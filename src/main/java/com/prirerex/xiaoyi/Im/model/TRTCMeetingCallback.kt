/*
 * Holds the single callback through which meeting operations report their outcome.
 */
package com.prirerex.xiaoyi.Im.model

interface TRTCMeetingCallback {
    /** code 0 is success. */
    fun interface ActionCallback {
        fun onCallback(code: Int, msg: String?)
    }
}
