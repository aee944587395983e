/*
 * Data of txySgin: an integer sdkappid and usersig text that is empty when absent.
 */
package com.prirerex.xiaoyi.bean

class TxSginBean {
    var sdkappid = 0
    var usersig = ""
}
