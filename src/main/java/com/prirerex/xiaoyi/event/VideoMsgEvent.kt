/*
 * Carries one of two VideoMsgType values, REFERRAL_TYPE or ADVICE_TYPE, fixed at construction.
 */
package com.prirerex.xiaoyi.event

class VideoMsgEvent(val type: VideoMsgType) {
    enum class VideoMsgType { REFERRAL_TYPE, ADVICE_TYPE }
}
