// Stand-in for SmartRefreshLayout 1.x (not served): written from the app's calls only.
// The classic load-more footer: a small spinner and a status line whose texts are the static
// REFRESH_FOOTER_* strings (the app replaces them with its own translations at start-up).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    public static String REFRESH_FOOTER_PULLING = "Pull up to load more";
    public static String REFRESH_FOOTER_RELEASE = "Release to load more";
    public static String REFRESH_FOOTER_REFRESHING = "Wait for refreshing...";
    public static String REFRESH_FOOTER_LOADING = "Loading...";
    public static String REFRESH_FOOTER_FINISH = "Load finish";
    public static String REFRESH_FOOTER_FAILED = "Load failed";
    public static String REFRESH_FOOTER_NOTHING = "No more data";

    private final ProgressBar progress;
    private final TextView title;
    private float drawableSizeDp = 20f;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setText(REFRESH_FOOTER_PULLING);
        addView(progress, new LayoutParams(dp(drawableSizeDp), dp(drawableSizeDp)));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        addView(title, lp);
    }

    /** Size in dp of the spinner next to the text. */
    public ClassicsFooter setDrawableSize(float sizeDp) {
        drawableSizeDp = sizeDp;
        LayoutParams lp = (LayoutParams) progress.getLayoutParams();
        lp.width = dp(sizeDp);
        lp.height = dp(sizeDp);
        progress.setLayoutParams(lp);
        return this;
    }

    public float getDrawableSize() {
        return drawableSizeDp;
    }

    /** Primary colour is the background, the second colour (if any) the text colour. */
    public ClassicsFooter setPrimaryColors(int... colors) {
        if (colors != null && colors.length > 0) {
            setBackgroundColor(colors[0]);
            if (colors.length > 1) {
                title.setTextColor(colors[1]);
            }
        }
        return this;
    }

    /** Called by the layout when its load-more state changes; the spinner shows only while loading. */
    public void setStateText(CharSequence text, boolean busy) {
        title.setText(text);
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    public CharSequence getStateText() {
        return title.getText();
    }

    @Override
    public View getView() {
        return this;
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
