/*
 * LinearLayoutManager whose programmatic scrolling always animates and always ends with the target
 * row aligned to the top edge. smoothScrollToPosition builds a fresh inner scroller for each
 * request, and that scroller uses a fixed speed and start snapping. Instant jumps through
 * scrollToPosition are swallowed, so callers must use smoothScrollToPosition to move the list.
 */
package com.android.custom.dianchang.widget.contact;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 国家区域scroll to  带平和的滚动
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    /**
     * Defaults to a vertical, non-reversed layout.
     */
    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is created for each call because a smooth scroller is started for a
        // single target.
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    // Intentionally does nothing; only smooth scrolling moves the list.
    @Override
    public void scrollToPosition(int position) {
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        /**
         * Milliseconds per pixel before dividing by screen density.
         */
        private static final float SPEED = 2f;

        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager, which derives the direction from its orientation and
            // reverse-layout flag.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // Returns milliseconds per pixel. At 480 dpi that is 2 / 480 ≈ 0.0042 ms, so a
            // 1000-pixel scroll takes about 4 ms, and higher-density screens scroll proportionally
            // faster per pixel.
            return SPEED / displayMetrics.densityDpi;
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target row's top with the list's top, so a section header lands at the
            // top and not just somewhere in view.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
