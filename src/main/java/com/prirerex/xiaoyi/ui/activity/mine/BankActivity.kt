/*
 * A FormActivity that sends the card number under bank_card, pre-filled from SP_KEY_BANK_CARD.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import com.blankj.utilcode.util.RegexUtils
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver

/** My bank card for withdrawals. */
class BankActivity : FormActivity("银行卡号", "bank_card", "SP_KEY_BANK_CARD") {
    /**
     * The whole text must be 12 to 19 digits, so 10 digits or any space fails.
     */
    override fun valid(text: String) = RegexUtils.isMatch("\\d{12,19}", text)

    override fun send(map: Map<String, Any?>, observer: RetrofitObserver<BaseResponse<Any>>) = ApiServerResponse.getInstence().setBankCard(map, observer)
}
