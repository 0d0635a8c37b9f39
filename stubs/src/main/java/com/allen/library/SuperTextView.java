// Stand-in for SuperTextView (not served): written from the app's calls only.
// A row with a label on the left (android:text from the layout) and a second line under it.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private final TextView leftTopTextView;
    private final TextView leftBottomTextView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(15);
        setPadding(pad, dp(8), pad, dp(8));
        setClickable(true);

        leftTopTextView = new TextView(context);
        leftTopTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        leftTopTextView.setSingleLine(true);
        addView(leftTopTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        leftBottomTextView = new TextView(context);
        leftBottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftBottomTextView.setSingleLine(true);
        addView(leftBottomTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Only android:text is read from the layout, into the top-left text; the library's own
            // attributes set in a layout have no effect in this stub.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                leftTopTextView.setText(text);
            }
        }
    }

    public SuperTextView setLeftTopString(CharSequence text) {
        leftTopTextView.setText(text);
        return this;
    }

    public SuperTextView setLeftBottomString(CharSequence text) {
        leftBottomTextView.setText(text);
        return this;
    }

    public CharSequence getLeftTopString() {
        return leftTopTextView.getText();
    }

    public CharSequence getLeftBottomString() {
        return leftBottomTextView.getText();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
