/*
 * Data of getUserInfo: list holds a single User object, not a list, with profile, account and
 * integer fields; most strings default to empty text rather than null.
 */
package com.prirerex.xiaoyi.bean

class UserInfoBean {
    var list = User()

    class User {
        var avatar = ""
        var nickname: String? = null
        var mobile = ""
        var money = ""
        var qr_url = ""
        var invitation_code = ""
        var bank_card = ""
        var alipay = ""
        var inquiry: String? = null
        var advisory: String? = null
        var coupon = 0
        var doctorArticle = 0
        var score = 0
    }
}
