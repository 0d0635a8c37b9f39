/*
 * Draws a one-pixel horizontal divider along the bottom edge of each visible row except the last.
 * The divider is inset by fixed left and right paddings. The drawable and paddings are fixed at
 * construction and reused on every draw pass.
 */
package com.android.custom.dianchang.widget.contact;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AreaCodeDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mPaddingLeft;
    private final int mPaddingRight;

    public AreaCodeDividerDecoration(Drawable divider, int paddingLeft, int paddingRight) {
        mDivider = divider;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int count = parent.getChildCount();
        // Stops at count - 1, so the last visible child gets no line. With 5 children, dividers go
        // under children 0 to 3.
        for (int i = 0; i < count - 1; i++) {
            View view = parent.getChildAt(i);
            // Sets a 1-pixel band at the child's bottom. For example, bottom 200, right 1080 and
            // paddings 16/16 give bounds (16, 199, 1064, 200).
            mDivider.setBounds(mPaddingLeft, view.getBottom() - 1, view.getRight() - mPaddingRight, view.getBottom());
            mDivider.draw(c);
        }
    }

}
