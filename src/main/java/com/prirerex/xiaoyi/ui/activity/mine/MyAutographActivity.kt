/*
 * Lets the user draw on a SignView, then on save renders its path onto a white bitmap the size of
 * the view, writes it as a PNG in the cache directory and uploads it. The URL returned by
 * uploadImgs is passed to setAutograph; only that second request's success closes the screen. The
 * loading dialog shown by save stays up across both requests and is dismissed by whichever
 * callback ends the chain.
 */
package com.prirerex.xiaoyi.ui.activity.mine

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.prirerex.xiaoyi.R
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.bean.ImageEntity
import com.prirerex.xiaoyi.net.ApiServerResponse
import com.prirerex.xiaoyi.net.BaseResponse
import com.prirerex.xiaoyi.net.RetrofitObserver
import com.prirerex.xiaoyi.net.exception.ExceptionHandle
import com.prirerex.xiaoyi.showToast
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

/** 电子签名: drawn with the finger, saved as a PNG, uploaded, then stored with setAutograph. */
class MyAutographActivity : BaseActivity() {
    private lateinit var pad: SignView

    override fun layoutId() = R.layout.activity_my_autograph

    override fun initView() {
        mTopBar.setTitle("电子签名")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        mTopBar.addRightTextButton("保存", R.id.right).setOnClickListener { save() }
        pad = SignView(this)
        findViewById<FrameLayout>(R.id.pad).addView(pad)
        findViewById<View>(R.id.btn).setOnClickListener { pad.clear() }
    }

    private fun save() {
        // An empty path means nothing has been drawn since start or the last clear.
        if (pad.path.isEmpty) return showToast(this, "请先签名")
        showLoading()
        val file = File(cacheDir, "autograph.png")
        val bitmap = Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).run {
            // The bitmap starts transparent, so white is filled first; the stroke is drawn with
            // the pad's own paint and coordinates.
            drawColor(Color.WHITE)
            drawPath(pad.path, pad.paint)
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The key holds the field name files[] with the file name spliced in after a closing
        // quote, and the value is the PNG as a request body.
        val map = mapOf("files[]\"; filename=\"${file.name}" to RequestBody.create(MediaType.parse("image/png"), file))
        ApiServerResponse.getInstence().uploadImgs(map, object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
            // No dismissLoading here: the dialog stays up until setAutograph's callbacks dismiss
            // it.
            override fun onSuccess(response: BaseResponse<ImageEntity>) = setAutograph(response.data.url)

            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                dismissLoading()
                showToast(this@MyAutographActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun setAutograph(url: String?) {
        ApiServerResponse.getInstence().setAutograph(mapOf("autograph" to url), object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@MyAutographActivity, response.msg)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@MyAutographActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun initData() {}

    override fun start() {}

    /** The signature pad: one path following the finger. */
    class SignView(context: Context) : View(context) {
        /**
         * Shared with save, which redraws this same path onto the bitmap.
         */
        val path = Path()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // Only style and width are set; the colour stays the Paint default, black.
            strokeWidth = 6f
        }

        override fun onDraw(canvas: Canvas) = canvas.drawPath(path, paint)

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // A down event starts a new sub-path; every other action, including up and cancel,
            // extends it with a straight segment, so separate strokes collect in one path.
            if (event.action == MotionEvent.ACTION_DOWN) path.moveTo(event.x, event.y) else path.lineTo(event.x, event.y)
            invalidate()
            // Returning true claims the gesture so the following move events arrive.
            return true
        }

        fun clear() {
            path.reset()
            invalidate()
        }
    }
}
