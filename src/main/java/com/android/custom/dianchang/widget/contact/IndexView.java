/*
 * Draws a list of index strings in equal-height slots down the padded content area and maps
 * touches back to a slot. setIndexList copies the given list and redraws. onDraw and select both
 * split contentHeight by the list size, so what is drawn and what is hit stay aligned. The
 * selected field holds the last reported slot: select sets it on down or move, and up or cancel
 * reset it to -1, so the next touch reports even the same letter again.
 */
package com.android.custom.dianchang.widget.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical bar of index letters. Touching or sliding over a letter reports it once per change.
 */
public class IndexView extends View {

    private final List<String> indexList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectedListener onSelectedListener;
    private int selected = -1;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setIndexList(List<String> list) {
        indexList.clear();
        if (list != null) {
            indexList.addAll(list);
        }
        invalidate();
    }

    public List<String> getIndexList() {
        return indexList;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indexList.isEmpty()) {
            return;
        }
        // With 27 letters and 540 px of content, each slot is 20 px high.
        float itemHeight = (float) contentHeight() / indexList.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // drawText takes a baseline, not a top, so subtracting the midpoint of ascent and descent
        // centres each glyph on its slot's middle.
        float baseline = getPaddingTop() + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < indexList.size(); i++) {
            canvas.drawText(indexList.get(i), getWidth() / 2f, itemHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                select(event.getY());
                // Returning true on down keeps the rest of the gesture's move events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(float y) {
        if (indexList.isEmpty() || contentHeight() <= 0) {
            return;
        }
        // With 27 letters over 540 px of content and 15 px top padding, y = 105 gives (90 / 540) *
        // 27 = 4.5, which truncates to slot 4, "E". A touch above or below the content gives a
        // negative or too large slot, and the clamp pins it to the first or last letter.
        int i = (int) ((y - getPaddingTop()) / contentHeight() * indexList.size());
        i = Math.max(0, Math.min(indexList.size() - 1, i));
        if (i != selected) {
            selected = i;
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(indexList.get(i));
            }
        }
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public interface OnSelectedListener {
        void onSelected(String index);
    }
}
