// Stand-in for PageIndicatorView: draws `count` dots in a row, the selected one in a stronger colour;
// the pager named by the layout's piv_viewPager attribute moves the selection.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.rd.animation.type.AnimationType

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var count: Int = 0
        set(value) { field = value; requestLayout(); invalidate() }

    var selection: Int = 0
        set(value) { field = value; invalidate() }

    /**
     * Stored but never read by onDraw, so selection changes are not animated as in the library.
     */
    var animationType: AnimationType = AnimationType.NONE

    /**
     * Only piv_viewPager is read from the layout; radius, spacing and colours are fixed, unlike
     * the library's piv_ attributes.
     */
    private val viewPagerId = attrs?.let { set ->
        (0 until set.attributeCount).firstOrNull { set.getAttributeName(it) == "piv_viewPager" }
            ?.let { set.getAttributeResourceValue(it, View.NO_ID) }
    } ?: View.NO_ID

    private val radius = 4f * resources.displayMetrics.density
    private val gap = 3 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val pager = (parent as? View)?.findViewById<ViewPager>(viewPagerId) ?: return
        selection = pager.currentItem
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) { selection = position }
        })
    }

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
            paint.color = if (i == selection) Color.parseColor("#285A63") else Color.parseColor("#BDBDBD")
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + gap
        }
    }
}
