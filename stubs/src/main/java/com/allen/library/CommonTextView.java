// Stand-in for SuperTextView's CommonTextView (not served): written from the app's calls only.
// A settings row: a text on the left (android:text from the layout) and a text with an optional
// drawable on the right.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonTextView extends RelativeLayout {
    private final TextView leftTextView;
    private final TextView rightTextView;

    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(15);
        setPadding(pad, 0, pad, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTextView.setSingleLine(true);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_START);
        left.addRule(CENTER_VERTICAL);
        addView(leftTextView, left);

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTextView.setSingleLine(true);
        rightTextView.setCompoundDrawablePadding(dp(5));
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_END);
        right.addRule(CENTER_VERTICAL);
        addView(rightTextView, right);

        if (attrs != null) {
            // Only android:text is read from the layout, into the left text; the library's own
            // styling attributes set in a layout have no effect in this stub.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                leftTextView.setText(text);
            }
        }
    }

    public CommonTextView setLeftTextString(CharSequence text) {
        leftTextView.setText(text);
        return this;
    }

    public CommonTextView setRightTextString(CharSequence text) {
        rightTextView.setText(text);
        return this;
    }

    /** Drawable after the right text; null removes it. */
    public CommonTextView setRightDrawableRight(Drawable drawable) {
        rightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    public CharSequence getLeftString() {
        return leftTextView.getText();
    }

    public CharSequence getRightString() {
        return rightTextView.getText();
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
