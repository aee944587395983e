/*
 * Holds constants and mutable process-wide state that screens share: result codes, an extra key,
 * selection lists, a bundle and the current conversation and video details, all living until the
 * process ends.
 */
package com.prirerex.xiaoyi

import android.os.Bundle
import com.prirerex.xiaoyi.bean.AdviceGoodsBean

class Constants {
    companion object {
        const val RESULT_CODE_1 = 100
        const val RESULT_CODE_2 = 101
        const val CHAT_INFO = "chatInfo"
        val CHAT_ADD_SELECT_LIST = ArrayList<String>()
        val SELECT_LIST = ArrayList<AdviceGoodsBean>()
        val MED_BUNDLE = Bundle()
        var MED_IS_SELECT = false
        var ADVISORY_id = 0
        var VIDEO_AVATAR: String? = null
        var VIDEO_NICK_NAME: String? = null
        var CONVERSATION_ID = ""
        var CONVERSATION_POSITION = -1
    }
}
