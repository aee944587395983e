/*
 * Builds a plain dialog titled with the user id whose message lists the microphone and camera
 * states, each only when its show flag is set.
 */
package com.prirerex.xiaoyi.ui.activity.home

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.prirerex.xiaoyi.Im.model.TRTCMeeting

/**
 * Long-press on a video tile: a small dialog with that user's microphone and camera state.
 */
object MeetingUserLongClickHolder {
    fun showDialog(
        activity: Activity,
        userId: String?,
        meeting: TRTCMeeting?,
        showAudio: Boolean,
        audioState: Boolean,
        showVideo: Boolean,
        videoState: Boolean
    ) {
        // With both show flags false no line is added and the message is empty.
        val lines = ArrayList<String>()
        if (showAudio) lines.add("麦克风：" + if (audioState) "开启" else "关闭")
        if (showVideo) lines.add("摄像头：" + if (videoState) "开启" else "关闭")
        AlertDialog.Builder(activity).setTitle(userId).setMessage(lines.joinToString("\n"))
            .setPositiveButton("确定", null).show()
    }
}
