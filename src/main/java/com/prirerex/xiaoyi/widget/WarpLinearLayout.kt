/*
 * Flows children from left to right and wraps to a new line when the next child, with its margins,
 * would pass the inner width. Positions are worked out during measuring and kept in positions, and
 * layout then applies them, so layout depends on the measure before it. The measured width is the
 * widest line, and the height is the sum of the line heights.
 */
package com.prirerex.xiaoyi.widget

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.ViewGroup

class WarpLinearLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    private val positions = ArrayList<Point>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        var usedWidth = 0
        positions.clear()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // Only a line that already holds a child wraps, so a child wider than the whole width
            // gets a line of its own. With 300 px and three 120 px children, the third would reach
            // 360 px, so it wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0
                y += lineHeight
                lineHeight = 0
            }
            positions.add(Point(paddingLeft + x + lp.leftMargin, paddingTop + y + lp.topMargin))
            x += w
            usedWidth = maxOf(usedWidth, x)
            lineHeight = maxOf(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Bounded by both counts, so children added since the last measure are skipped.
        for (i in 0 until minOf(childCount, positions.size)) {
            val child = getChildAt(i)
            val p = positions[i]
            child.layout(p.x, p.y, p.x + child.measuredWidth, p.y + child.measuredHeight)
        }
    }

    /**
     * These overrides give every child MarginLayoutParams, which the cast in onMeasure needs.
     */
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams
}
