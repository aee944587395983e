package com.prirerex.xiaoyi.Im.model

import android.content.Context
import com.prirerex.xiaoyi.Im.model.impl.base.TXCallback
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * Meeting rooms kept in this process, with no camera, microphone or network: who is in which room and whose
 * microphone and camera are on. The signed-in IM user is the local user; each room has an IM group with the
 * room id as group id, for the in-call chat. Callbacks run synchronously on the calling thread.
 * The other side of a call is not in this process: [remoteEnter], [remoteLeave] and [dismissRoom] stand for it
 * and for the service. When a room's owner leaves, the room is dismissed and whoever is still in it gets
 * exit code 2.
 */
class TRTCMeeting private constructor(private val app: Context) {
    private class UserState(var audio: Boolean, var video: Boolean)
    private class Room(val owner: String) {
        val users = LinkedHashMap<String, UserState>()
    }

    private val self = UserState(false, false)
    private var roomId: Int? = null
    private var delegate: TRTCMeetingDelegate? = null
    private var exitRoomCallback: TXCallback? = null

    /** Signs in to the IM service as userId. */
    fun login(sdkAppId: Int, userId: String, userSig: String, callback: TRTCMeetingCallback.ActionCallback?) {
        V2TIMManager.getInstance().login(userId, userSig, imCallback(callback))
    }

    fun setExitRoomCallback(callback: TXCallback?) {
        exitRoomCallback = callback
    }

    fun setDelegate(delegate: TRTCMeetingDelegate?) {
        this.delegate = delegate
    }

    // No audio device, camera or screen here: these settings have nothing to act on.
    fun setAudioQuality(quality: Int) {}
    fun setSpeaker(useSpeaker: Boolean) {}
    fun enableAudioEvaluation(enable: Boolean) {}
    fun switchCamera(isFront: Boolean) {}
    fun stopScreenCapture() {}

    fun startMicrophone() {
        self.audio = true
    }

    fun stopMicrophone() {
        self.audio = false
    }

    fun startCameraPreview(isFront: Boolean, view: TXCloudVideoView?) {
        self.video = true
    }

    fun stopCameraPreview() {
        self.video = false
    }

    /** Fails with a non-zero code if the room exists; otherwise the local user owns and enters it. */
    fun createMeeting(roomId: Int, callback: TRTCMeetingCallback.ActionCallback?) {
        val me = V2TIMManager.getInstance().loginUser
        when {
            me == null -> callback?.onCallback(-1, "not logged in")
            rooms.containsKey(roomId) -> callback?.onCallback(-1, "room $roomId exists")
            else -> {
                rooms[roomId] = Room(me)
                enter(roomId, me, callback)
            }
        }
    }

    fun enterMeeting(roomId: Int, callback: TRTCMeetingCallback.ActionCallback?) {
        val me = V2TIMManager.getInstance().loginUser
        if (me == null || !rooms.containsKey(roomId)) callback?.onCallback(-1, "room $roomId not found")
        else enter(roomId, me, callback)
    }

    private fun enter(id: Int, me: String, callback: TRTCMeetingCallback.ActionCallback?) {
        if (roomId != id) leaveMeeting(null)
        val room = rooms.getValue(id)
        room.users[me] = self
        roomId = id
        val info = V2TIMGroupInfo().apply {
            groupID = id.toString()
            groupName = id.toString()
            groupType = "Meeting"
        }
        V2TIMManager.getGroupManager().createGroup(info, null, object : V2TIMValueCallback<String> {
            override fun onSuccess(t: String?) {}
            override fun onError(code: Int, desc: String?) {
                V2TIMManager.getInstance().joinGroup(id.toString(), null, null)
            }
        })
        callback?.onCallback(0, "success")
        room.users.forEach { (user, state) -> if (user != me) announce(user, state) }
    }

    /** The room is dismissed (exit code 2) if the local user owns it, else exit code 0. */
    fun leaveMeeting(callback: TRTCMeetingCallback.ActionCallback?) {
        val id = roomId
        if (id == null) {
            callback?.onCallback(-1, "not in a room")
            return
        }
        val me = V2TIMManager.getInstance().loginUser
        val room = rooms[id]
        room?.users?.remove(me)
        roomId = null
        callback?.onCallback(0, "success")
        if (room?.owner == me) {
            rooms.remove(id)
            exitRoomCallback?.onCallback(2, "room $id dismissed")
        } else {
            exitRoomCallback?.onCallback(0, "left room $id")
        }
    }

    fun setSelfProfile(userName: String?, avatarURL: String?, callback: TRTCMeetingCallback.ActionCallback?) {
        val info = V2TIMUserFullInfo().apply {
            nickname = userName
            faceUrl = avatarURL
        }
        V2TIMManager.getInstance().setSelfInfo(info, imCallback(callback))
    }

    /** Fails unless userId is in the room with the camera on. */
    fun startRemoteView(userId: String?, view: TXCloudVideoView?, callback: TRTCMeetingCallback.ActionCallback?) {
        if (state(userId)?.video == true) callback?.onCallback(0, "success")
        else callback?.onCallback(-1, "no video from $userId")
    }

    fun getAudioState(userId: String?): Boolean = state(userId)?.audio == true

    fun getVideoState(userId: String?): Boolean = state(userId)?.video == true

    private fun state(userId: String?) = roomId?.let { rooms[it] }?.users?.get(userId)

    private fun announce(userId: String, state: UserState) {
        delegate?.onUserEnterRoom(userId)
        if (state.audio) delegate?.onUserAudioAvailable(userId, true)
        if (state.video) delegate?.onUserVideoAvailable(userId, true)
    }

    private fun imCallback(callback: TRTCMeetingCallback.ActionCallback?) = object : V2TIMCallback {
        override fun onSuccess() {
            callback?.onCallback(0, "success")
        }

        override fun onError(code: Int, desc: String?) {
            callback?.onCallback(code, desc)
        }
    }

    companion object {
        private var instance: TRTCMeeting? = null
        private val rooms = HashMap<Int, Room>()

        /** A new application starts with no rooms. */
        @JvmStatic
        fun sharedInstance(context: Context): TRTCMeeting {
            val app = context.applicationContext
            if (instance?.app !== app) {
                rooms.clear()
                instance = TRTCMeeting(app)
            }
            return instance!!
        }

        /** The other party enters (creating and owning the room if it is not there) with microphone and camera on. */
        @JvmStatic
        fun remoteEnter(roomId: Int, userId: String) {
            val room = rooms.getOrPut(roomId) { Room(userId) }
            val state = UserState(true, true)
            room.users[userId] = state
            instance?.takeIf { it.roomId == roomId }?.announce(userId, state)
        }

        /** The other party leaves; if it owned the room, the room is dismissed. */
        @JvmStatic
        fun remoteLeave(roomId: Int, userId: String) {
            val room = rooms[roomId] ?: return
            room.users.remove(userId) ?: return
            instance?.takeIf { it.roomId == roomId }?.delegate?.onUserLeaveRoom(userId)
            if (room.owner == userId) dismissRoom(roomId)
        }

        /** The service ends the room: the local user, if in it, gets onRoomDestroy and exit code 2. */
        @JvmStatic
        fun dismissRoom(roomId: Int) {
            rooms.remove(roomId) ?: return
            val local = instance?.takeIf { it.roomId == roomId } ?: return
            local.roomId = null
            local.delegate?.onRoomDestroy(roomId.toString())
            local.exitRoomCallback?.onCallback(2, "room $roomId dismissed")
        }
    }
}
