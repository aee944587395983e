package com.prirerex.xiaoyi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.hwangjr.rxbus.RxBus
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import java.io.File

/**
 * The host's part for every test: the backend stand-in on a free port of 127.0.0.1 with its shipped
 * data, the base-URL setting pointed at it, and the sign-in the app does not hold (the data's doctor
 * token and id in MMKV).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var server: BackendServer

    @Before
    fun startBackend() {
        server = BackendServer.start(0, File("stubs/server/data.json"))
        ApiServerResponse.baseUrl = server.baseUrl()
        MMKV.defaultMMKV().encode("SP_KEY_TOKEN", DOCTOR_TOKEN)
        MMKV.defaultMMKV().encode("SP_KEY_ID", DOCTOR_ID)
        // Earlier tests' activities are never destroyed and stay subscribed: a fresh bus per test.
        RxBus::class.java.getDeclaredField("sBus").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopBackend() = server.stop()

    /** The backend stand-in started again, on the shipped data or on [data], with the setting pointed at it. */
    protected fun restartBackend(data: String? = null) {
        server.stop()
        server = BackendServer.start(0, data?.let { File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(it) } } ?: File("stubs/server/data.json"))
        ApiServerResponse.baseUrl = server.baseUrl()
    }

    protected fun grantPermissions() = shadowOf(App.context as android.app.Application).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO
    )

    /** Runs what other threads posted to the paused main looper until the condition holds. */
    protected fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met in $timeoutMs ms")
            Thread.sleep(10)
        }
    }

    protected inline fun <reified T : Activity> launch(intent: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(T::class.java, Intent(App.context, T::class.java).apply(intent)).setup().get()

    /** The activity the given one started last, built and shown. */
    protected inline fun <reified T : Activity> next(from: Activity): T {
        val started = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(T::class.java.name, started.component?.className)
        return Robolectric.buildActivity(T::class.java, started).setup().get()
    }

    protected fun toast(): String? = ShadowToast.getTextOfLatestToast()

    companion object {
        const val DOCTOR_TOKEN = "doctor-token-1"
        const val DOCTOR_ID = 1001
    }
}
