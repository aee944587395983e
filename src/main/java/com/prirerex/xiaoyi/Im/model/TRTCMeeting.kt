/*
 * Runs a meeting by pairing an IM group with a TRTC room that has the same numeric id. login
 * stores the app id and signature that enterRoom needs later, so it must run first. createMeeting
 * or enterMeeting sets up the group and then enters the room; the entry result arrives through the
 * cloud listener. That listener keeps per-user audio and video flags, which the local start and
 * stop methods also write under the IM login user, and passes room events to the delegate. One
 * instance is shared per application context.
 */
package com.prirerex.xiaoyi.Im.model

import android.content.Context
import com.prirerex.xiaoyi.Im.model.impl.base.TXCallback
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/**
 * A meeting over a TRTC room plus an IM group with the room id as group id (for the in-call chat). The signed-in
 * IM user is the local user.
 */
class TRTCMeeting private constructor(private val app: Context) {
    private val cloud = TRTCCloud.sharedInstance(app)
    private var sdkAppId = 0
    private var userSig = ""
    private var roomId = 0
    private var delegate: TRTCMeetingDelegate? = null
    private var exitRoomCallback: TXCallback? = null
    /**
     * Held only until the next onEnterRoom, which answers it once and clears it.
     */
    private var enterCallback: TRTCMeetingCallback.ActionCallback? = null
    /**
     * Keyed by user id, including the local user under me; a missing key reads as false.
     */
    private val audio = HashMap<String?, Boolean>()
    private val video = HashMap<String?, Boolean>()
    /**
     * Read on each use, so it follows whoever is logged in to IM at that moment.
     */
    private val me get() = V2TIMManager.getInstance().loginUser

    init {
        cloud.setListener(object : TRTCCloudListener() {
            override fun onEnterRoom(result: Long) {
                // A positive result means the room was entered and is reported as code 0.
                // Otherwise the result itself becomes the code, so -5 gives (-5, "enter room
                // failed"); a result of exactly 0 also takes this branch.
                enterCallback?.onCallback(if (result > 0) 0 else result.toInt(), if (result > 0) "success" else "enter room failed")
                enterCallback = null
            }

            override fun onExitRoom(reason: Int) {
                // Only the local user's flags remain, so after an exit getAudioState and
                // getVideoState return false for every other user.
                audio.keys.retainAll(setOf(me))
                video.keys.retainAll(setOf(me))
                // Only reason 2 reaches the delegate as onRoomDestroy; the exit callback gets
                // every reason.
                if (reason == 2) delegate?.onRoomDestroy(roomId.toString())
                exitRoomCallback?.onCallback(reason, "exit room $roomId")
            }

            override fun onRemoteUserEnterRoom(userId: String?) {
                delegate?.onUserEnterRoom(userId)
            }

            override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                // Dropping the leaver's flags makes the state getters return false for them and
                // makes startRemoteView fail.
                audio.remove(userId)
                video.remove(userId)
                delegate?.onUserLeaveRoom(userId)
            }

            override fun onUserVideoAvailable(userId: String?, available: Boolean) {
                video[userId] = available
                delegate?.onUserVideoAvailable(userId, available)
            }

            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                audio[userId] = available
                delegate?.onUserAudioAvailable(userId, available)
            }
        })
    }

    /** Signs in to the IM service as userId. */
    fun login(sdkAppId: Int, userId: String, userSig: String, callback: TRTCMeetingCallback.ActionCallback?) {
        this.sdkAppId = sdkAppId
        this.userSig = userSig
        // Through imCallback's default, success reports (0, "success"); IM errors pass on their
        // code and text.
        V2TIMManager.getInstance().login(userId, userSig, imCallback(callback))
    }

    fun setExitRoomCallback(callback: TXCallback?) {
        exitRoomCallback = callback
    }

    fun setDelegate(delegate: TRTCMeetingDelegate?) {
        this.delegate = delegate
    }

    // The room service has no audio route, quality, evaluation or screen capture to set.
    fun setAudioQuality(quality: Int) {}
    fun setSpeaker(useSpeaker: Boolean) {}
    fun enableAudioEvaluation(enable: Boolean) {}
    fun switchCamera(isFront: Boolean) {}
    fun stopScreenCapture() {}

    fun startMicrophone() {
        cloud.startLocalAudio()
        audio[me] = true
    }

    fun stopMicrophone() {
        cloud.stopLocalAudio()
        audio[me] = false
    }

    fun startCameraPreview(isFront: Boolean, view: TXCloudVideoView?) {
        cloud.startLocalPreview(isFront, view)
        video[me] = true
    }

    fun stopCameraPreview() {
        cloud.stopLocalPreview()
        video[me] = false
    }

    /** Fails with the IM's code if the group (so the meeting) already exists. */
    fun createMeeting(roomId: Int, callback: TRTCMeetingCallback.ActionCallback?) {
        val info = V2TIMGroupInfo().apply {
            groupID = roomId.toString()
            groupName = groupID
            groupType = "Meeting"
        }
        V2TIMManager.getGroupManager().createGroup(info, null, object : V2TIMValueCallback<String> {
            // Once the group exists, room entry follows, and onEnterRoom answers the callback
            // rather than this method.
            override fun onSuccess(t: String?) = enterRoom(roomId, callback)
            override fun onError(code: Int, desc: String?) {
                callback?.onCallback(code, desc)
            }
        })
    }

    fun enterMeeting(roomId: Int, callback: TRTCMeetingCallback.ActionCallback?) {
        // A successful join goes on to enterRoom instead of reporting success, so the caller hears
        // only once, from onEnterRoom.
        V2TIMManager.getInstance().joinGroup(roomId.toString(), null, imCallback(callback) { enterRoom(roomId, callback) })
    }

    private fun enterRoom(roomId: Int, callback: TRTCMeetingCallback.ActionCallback?) {
        this.roomId = roomId
        enterCallback = callback
        cloud.enterRoom(TRTCCloudDef.TRTCParams().also {
            it.sdkAppId = sdkAppId
            // me must already be logged in; sdkAppId and userSig come from login.
            it.userId = me
            it.userSig = userSig
            it.roomId = roomId
        }, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
    }

    /** The room is dismissed (exit code 2) if the local user owns it, else exit code 0. */
    fun leaveMeeting(callback: TRTCMeetingCallback.ActionCallback?) {
        // Reports success at once; the exit itself arrives later through onExitRoom and the exit
        // callback.
        cloud.exitRoom()
        callback?.onCallback(0, "success")
    }

    fun setSelfProfile(userName: String?, avatarURL: String?, callback: TRTCMeetingCallback.ActionCallback?) {
        val info = V2TIMUserFullInfo().apply {
            nickname = userName
            faceUrl = avatarURL
        }
        V2TIMManager.getInstance().setSelfInfo(info, imCallback(callback))
    }

    /** Fails unless userId has the camera on. */
    fun startRemoteView(userId: String?, view: TXCloudVideoView?, callback: TRTCMeetingCallback.ActionCallback?) {
        // Relies on the flag onUserVideoAvailable last stored, so a user whose video was never
        // reported fails with -1.
        if (video[userId] == true) {
            cloud.startRemoteView(userId, view)
            callback?.onCallback(0, "success")
        } else callback?.onCallback(-1, "no video from $userId")
    }

    fun getAudioState(userId: String?): Boolean = audio[userId] == true

    fun getVideoState(userId: String?): Boolean = video[userId] == true

    /**
     * Adapts an IM callback: success runs then, which by default reports (0, "success"); errors
     * pass on the IM code and text.
     */
    private fun imCallback(
        callback: TRTCMeetingCallback.ActionCallback?,
        then: () -> Unit = { callback?.onCallback(0, "success") }
    ) = object : V2TIMCallback {
        override fun onSuccess() = then()

        override fun onError(code: Int, desc: String?) {
            callback?.onCallback(code, desc)
        }
    }

    companion object {
        private var instance: TRTCMeeting? = null

        @JvmStatic
        fun sharedInstance(context: Context): TRTCMeeting {
            val app = context.applicationContext
            // A different application context, compared by identity, builds a new instance whose
            // init sets its own listener on the cloud; otherwise the existing instance is reused.
            if (instance?.app !== app) instance = TRTCMeeting(app)
            return instance!!
        }
    }
}
