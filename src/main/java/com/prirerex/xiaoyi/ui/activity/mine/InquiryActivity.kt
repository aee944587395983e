/*
 * A FormActivity sending the entered fee under inquiry and pre-filling from the stored value with
 * that same key.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver

/** 问诊费, the twin of ConsultActivity (咨询费). */
class InquiryActivity : FormActivity("问诊费", "inquiry", "inquiry") {
    override fun send(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = ApiServerResponse.getInstence().setInquiry(map, observer)
}
