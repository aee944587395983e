/*
 * Wraps reads, writes and removals on the default MMKV store.
 */
package com.prirerex.xiaoyi.utils

import com.tencent.mmkv.MMKV

object MMKVUtil {
    /**
     * Returns null for a missing key, so a missing value and a stored 0 are told apart.
     */
    fun decodeInt(key: String): Int? = MMKV.defaultMMKV().let { if (it.containsKey(key)) it.decodeInt(key) else null }

    fun decodeString(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    fun encode(key: String, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun removeKey(key: String) = MMKV.defaultMMKV().removeValueForKey(key)
}
