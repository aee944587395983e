/*
 * Declares the events a meeting listener receives. TRTCMeeting's cloud listener passes on room
 * destruction, users entering and leaving, and video and audio availability; it updates its own
 * per-user flags before passing on leave and availability events.
 */
package com.prirerex.xiaoyi.Im.model

import com.tencent.trtc.TRTCCloudDef

/** Events of the room [TRTCMeeting] is in, about the other users. */
interface TRTCMeetingDelegate {
    fun onError(code: Int, message: String?)
    fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: MutableList<TRTCCloudDef.TRTCQuality>?)
    /**
     * roomId arrives as the decimal text of the int room id.
     */
    fun onRoomDestroy(roomId: String?)
    fun onUserEnterRoom(userId: String?)
    fun onUserLeaveRoom(userId: String?)
    fun onUserVideoAvailable(userId: String?, available: Boolean)
    fun onUserAudioAvailable(userId: String?, available: Boolean)
    fun onUserVolumeUpdate(userId: String?, volume: Int)
    fun onRecvRoomTextMsg(message: String?, userInfo: TRTCMeetingDef.UserInfo?)
    fun onRecvRoomCustomMsg(cmd: String?, message: String?, userInfo: TRTCMeetingDef.UserInfo?)
    fun onScreenCaptureStarted()
    fun onScreenCapturePaused()
    fun onScreenCaptureResumed()
    fun onScreenCaptureStopped(reason: Int)
}
