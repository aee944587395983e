package com.prirerex.xiaoyi.Im.model

class TRTCMeetingDef {
    /** The sender of a room message. */
    class UserInfo
}
