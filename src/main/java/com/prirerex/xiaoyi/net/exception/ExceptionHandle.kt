/*
 * Turns a network or parsing Throwable into a Chinese user message, shows it as a toast through
 * the application context, and returns it.
 */
package com.prirerex.xiaoyi.net.exception

import com.google.gson.JsonParseException
import com.prirerex.xiaoyi.App
import com.prirerex.xiaoyi.showToast
import retrofit2.HttpException
import java.io.IOException

object ExceptionHandle {
    @JvmStatic
    fun handleException(e: Throwable): String {
        // Checked in order: an HttpException for status 404 gives 服务器错误(404); JSON parse errors,
        // then I/O failures, then anything else get fixed texts.
        val msg = when (e) {
            is HttpException -> "服务器错误(${e.code()})"
            is JsonParseException -> "数据解析错误"
            is IOException -> "网络连接失败，请检查网络"
            else -> "未知错误"
        }
        showToast(App.context, msg)
        return msg
    }
}
