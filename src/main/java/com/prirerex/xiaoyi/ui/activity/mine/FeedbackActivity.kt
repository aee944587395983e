/*
 * A FormActivity that sends the entered text under content, with no stored pre-fill and any
 * non-blank text accepted.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver

/** 意见反馈 */
class FeedbackActivity : FormActivity("意见反馈", "content") {
    override fun send(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = ApiServerResponse.getInstence().feedback(map, observer)
}
