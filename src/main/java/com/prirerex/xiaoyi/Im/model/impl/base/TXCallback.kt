/*
 * A callback with a code and a non-null message; as a fun interface, it can be implemented by a
 * lambda.
 */
package com.prirerex.xiaoyi.Im.model.impl.base

fun interface TXCallback {
    fun onCallback(code: Int, msg: String)
}
