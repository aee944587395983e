/*
 * Fills FormActivity's two hooks for the mobile number. valid accepts whatever
 * RegexUtils.isMobileSimple accepts, and send passes the map and observer to setMobile unchanged.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.blankj.utilcode.util.RegexUtils
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver

/** Changes my mobile number. */
class RepairPhoneActivity : FormActivity("手机号", "mobile", "SP_KEY_PHONE") {
    override fun valid(text: String) = RegexUtils.isMobileSimple(text)

    override fun send(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = ApiServerResponse.getInstence().setMobile(map, observer)
}
