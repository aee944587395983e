package com.prirerex.xiaoyi.utils

import android.util.Base64
import java.security.MessageDigest

object GenerateTestUserSig {
    private const val SDKAPPID = 0
    private const val EXPIRETIME = 604800
    // Test-only signing key, left empty: no valid signature can be produced from this build.
    private const val SECRETKEY = ""

    fun genTestUserSig(userId: String): String {
        val sig = MessageDigest.getInstance("SHA-256").digest("$userId:$SDKAPPID:$EXPIRETIME:$SECRETKEY".toByteArray())
        return Base64.encodeToString(sig, Base64.NO_WRAP)
    }
}
