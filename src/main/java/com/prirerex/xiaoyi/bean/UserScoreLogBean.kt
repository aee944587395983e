/*
 * Data of getUserScoreLog: log rows with integer type and score, memo text and createtime.
 */
package com.prirerex.xiaoyi.bean

class UserScoreLogBean {
    var list: List<ListBean>? = null

    class ListBean {
        var type = 0
        var memo: String? = null
        var createtime: String? = null
        var score = 0
    }
}
