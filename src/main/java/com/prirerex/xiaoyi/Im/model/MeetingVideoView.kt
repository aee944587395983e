/*
 * A video tile that owns a separate play view it can attach or detach and hide without losing
 * layout space. It reports clicks and long clicks with the tile's user id and whether the tile
 * shows the local user.
 */
package com.prirerex.xiaoyi.Im.model

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.tencent.rtmp.ui.TXCloudVideoView

/** A participant's video tile; click and long click go to the [Listener]. */
class MeetingVideoView(context: Context, attrs: AttributeSet?) : TXCloudVideoView(context, attrs) {
    interface Listener {
        fun onItemClick(view: View?)
        fun onItemLongClick(view: View?, userId: String?, method: LongClickContent?)
    }

    /** Which kind of tile was long-pressed. */
    enum class LongClickContent { SELF, REMOTE }

    private val playView = TXCloudVideoView(context)
    private var isSelf = false
    private var userId: String? = null

    fun setSelfView(self: Boolean) {
        isSelf = self
    }

    fun setMeetingUserId(id: String?) {
        userId = id
    }

    fun setListener(listener: Listener?) {
        setOnClickListener { listener?.onItemClick(it) }
        setOnLongClickListener {
            // userId and isSelf are read at press time, so setters called after setListener still
            // apply; returning true stops a click from following the long press.
            listener?.onItemLongClick(it, userId, if (isSelf) LongClickContent.SELF else LongClickContent.REMOTE)
            true
        }
    }

    /** Whether the play view is placed inside this tile. */
    fun setNeedAttach(attach: Boolean) {
        // Adding only when the play view has no parent avoids the exception a second addView would
        // raise.
        if (!attach) removeView(playView)
        else if (playView.parent == null) addView(playView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPlaying(playing: Boolean) {
        playView.visibility = if (playing) View.VISIBLE else View.INVISIBLE
    }

    fun getPlayVideoView(): TXCloudVideoView = playView
}
