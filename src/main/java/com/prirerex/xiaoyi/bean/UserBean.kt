/*
 * Holds a single nullable nickname string and nothing else.
 */
package com.prirerex.xiaoyi.bean

class UserBean {
    var nickname: String? = null
}
