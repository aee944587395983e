/*
 * Sets up process-wide services once at startup: stores the Application as a static context,
 * initializes MMKV storage, registers the loading, empty and error page callbacks with LoadSir,
 * then initializes the IM SDK.
 */
package com.prirerex.xiaoyi

import android.app.Application
import android.content.Context
import com.kingja.loadsir.core.LoadSir
import com.prirerex.xiaoyi.net.loadCallBack.EmptyCallback
import com.prirerex.xiaoyi.net.loadCallBack.ErrorCallback
import com.prirerex.xiaoyi.net.loadCallBack.LoadingCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.mmkv.MMKV

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        MMKV.initialize(this)
        LoadSir.beginBuilder().addCallback(LoadingCallback()).addCallback(EmptyCallback())
            .addCallback(ErrorCallback()).commit()
        V2TIMManager.getInstance().initSDK(this, 0, V2TIMSDKConfig())
    }

    companion object {
        /**
         * Set in onCreate; reading it before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }
}
