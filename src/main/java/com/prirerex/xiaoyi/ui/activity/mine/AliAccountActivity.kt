/*
 * A FormActivity that sends the entered text under alipay, pre-filled from the stored
 * SP_KEY_ALIPAY value, accepting any non-blank input.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver

/** My Alipay account for withdrawals. */
class AliAccountActivity : FormActivity("支付宝账号", "alipay", "SP_KEY_ALIPAY") {
    override fun send(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = ApiServerResponse.getInstence().setAlipay(map, observer)
}
