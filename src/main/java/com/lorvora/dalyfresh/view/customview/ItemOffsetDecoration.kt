/*
 * Spaces grid items evenly, using one dimension resource read once as whole pixels.
 */
package com.lorvora.dalyfresh.view.customview

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the same offset on every side of each grid item.
 */
class ItemOffsetDecoration(context: Context, @DimenRes offsetId: Int) : RecyclerView.ItemDecoration() {

    private val mItemOffset = context.resources.getDimensionPixelSize(offsetId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each item pads all four sides, so two neighbours sit two offsets apart and the outer
        // edge one offset in. For example, an 8 px offset gives 16 px between items.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset)
    }
}
