// Stand-in for PageIndicatorView: draws `count` dots in a row, the selected one (0) in a stronger colour.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.rd.animation.type.AnimationType

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var count: Int = 0
        set(value) { field = value; requestLayout(); invalidate() }

    var animationType: AnimationType = AnimationType.NONE

    private val radius = 4f * resources.displayMetrics.density
    private val gap = 3 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = (count * 2 * radius + (count - 1).coerceAtLeast(0) * gap).toInt() + paddingLeft + paddingRight
        val h = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val total = count * 2 * radius + (count - 1).coerceAtLeast(0) * gap
        var x = (width - total) / 2 + radius
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == 0) Color.parseColor("#285A63") else Color.parseColor("#BDBDBD")
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + gap
        }
    }
}
