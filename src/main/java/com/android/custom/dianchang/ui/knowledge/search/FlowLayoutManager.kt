package com.android.custom.dianchang.ui.knowledge.search

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the items out left to right and wraps to a new row when the next one does not fit, like
 * tags. With isAutoMeasure a wrap_content RecyclerView takes the height of all rows; a taller list
 * scrolls vertically.
 */
class FlowLayoutManager(private val context: Context, private val isAutoMeasure: Boolean) : RecyclerView.LayoutManager() {

    private var mScrollOffset = 0

    /** Height of all rows, without the paddings. */
    private var mContentHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return isAutoMeasure
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0) {
            mScrollOffset = 0
            mContentHeight = 0
            return
        }
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            // The first item of a row always stays, even when it is wider than the row.
            if (x + w > right && x > paddingLeft) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            layoutDecoratedWithMargins(view, x, y, x + w, y + h)
            x += w
            lineHeight = Math.max(lineHeight, h)
        }
        mContentHeight = y + lineHeight - paddingTop
        // Keep the previous scroll position when it is still inside the new content.
        mScrollOffset = Math.min(mScrollOffset, maxScrollOffset())
        offsetChildrenVertical(-mScrollOffset)
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val consumed = Math.max(-mScrollOffset, Math.min(dy, maxScrollOffset() - mScrollOffset))
        mScrollOffset += consumed
        offsetChildrenVertical(-consumed)
        return consumed
    }

    private fun maxScrollOffset(): Int {
        return Math.max(0, mContentHeight - (height - paddingTop - paddingBottom))
    }
}
