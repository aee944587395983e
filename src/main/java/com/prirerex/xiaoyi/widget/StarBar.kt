/*
 * Draws five stars, each in a square as tall as the view, and fills them in gold up to the
 * fractional starMark. A touch sets the mark from the finger's position, and the listener is told
 * only when the mark changes. clickable(false) passes touches to the default View handling.
 */
package com.prirerex.xiaoyi.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

class StarBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var isIntegerMark = false
    var starMark = 0f
        set(value) {
            // Integer mode rounds up, so 2.3 becomes 3; the result is clamped to 0..5 and the view
            // is redrawn.
            field = (if (isIntegerMark) ceil(value) else value).coerceIn(0f, 5f)
            invalidate()
        }
    private var listener: OnStarChangeListener? = null
    private var canClick = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()
    private val size = 20 * resources.displayMetrics.density
    /**
     * The space left beside five height-wide stars, split into four gaps and never negative.
     */
    private val gap get() = ((width - 5 * height) / 4f).coerceAtLeast(0f)

    interface OnStarChangeListener {
        fun onStarChange(mark: Float)
    }

    fun setOnStarChangeListener(l: OnStarChangeListener) {
        listener = l
    }

    fun clickable(b: Boolean) {
        canClick = b
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((size * 7).toInt(), widthMeasureSpec), resolveSize(size.toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val s = height.toFloat()
        star.reset()
        // Ten points alternate between outer radius s/2 and inner radius s/5, starting at the top
        // and stepping 36°.
        for (k in 0 until 10) {
            val r = if (k % 2 == 0) s / 2 else s / 5
            val a = Math.toRadians(-90.0 + 36 * k)
            val x = s / 2 + r * cos(a).toFloat()
            val y = s / 2 + r * sin(a).toFloat()
            if (k == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
        for (i in 0 until 5) {
            canvas.save()
            canvas.translate(i * (s + gap), 0f)
            paint.color = Color.LTGRAY
            canvas.drawPath(star, paint)
            // Gold is clipped to each star's filled share: with a mark of 2.5, star 2 shows half
            // its width.
            canvas.clipRect(0f, 0f, s * (starMark - i).coerceIn(0f, 1f), s)
            paint.color = 0xFFFFB400.toInt()
            canvas.drawPath(star, paint)
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canClick) return super.onTouchEvent(event)
        val s = height.toFloat()
        val i = (event.x / (s + gap)).toInt()
        // Star index plus position inside it: with s 60 and gap 10, x 150 gives 2 + 10/60 ≈ 2.17.
        // A touch in a gap counts the star before it as full.
        val mark = i + ((event.x - i * (s + gap)) / s).coerceIn(0f, 1f)
        val old = starMark
        starMark = mark
        if (starMark != old) listener?.onStarChange(starMark)
        return true
    }
}
