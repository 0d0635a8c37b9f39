// Stand-in for MarqueeView (not served): written from the app's calls only.
// A ViewFlipper that shows one single-line TextView per item and flips to the next one every few
// seconds; a click on the shown item reports its position.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {
    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    private static final int FLIP_INTERVAL_MS = 3000;

    private final List<CharSequence> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL_MS);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View current = getCurrentView();
                if (current instanceof TextView) {
                    fireClick((TextView) current);
                }
            }
        });
    }

    /** Replaces the items with {@code list} and starts flipping through them from the first. */
    public void startWithList(List<? extends CharSequence> list) {
        stopFlipping();
        removeAllViews();
        items.clear();
        if (list == null) {
            return;
        }
        items.addAll(list);
        for (int i = 0; i < items.size(); i++) {
            addView(createItemView(i, items.get(i)));
        }
        if (items.size() > 1) {
            startFlipping();
        }
    }

    public List<CharSequence> getMessages() {
        return new ArrayList<>(items);
    }

    /** Index of the item on screen, or -1 when the list is empty. */
    public int getPosition() {
        View current = getCurrentView();
        return current == null ? -1 : (Integer) current.getTag();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private TextView createItemView(int position, CharSequence text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTag(position);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fireClick((TextView) v);
            }
        });
        return tv;
    }

    private void fireClick(TextView tv) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((Integer) tv.getTag(), tv);
        }
    }
}
