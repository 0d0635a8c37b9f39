/*
 * Shows short or long toasts centred on screen, built from a custom view. The public methods
 * accept a string or a string resource id, and resource ids are resolved through App.INSTANCE. The
 * private string overload then drops null text, builds the view and shows it, logging any failure
 * instead of throwing.
 */
package com.android.custom.dianchang.util;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     *自定义Toast显示（显示在正中央）
     */
    private static void toast(int message, @Duration int duration) {
        toast(App.INSTANCE.getString(message), duration);
    }

    private static void toast(String message, @Duration int duration) {
        if (null == message) {
            return;
        }
        // Any Throwable from building or showing the toast is only logged at info level, and
        // Logger writes it only when its LOGGABLE flag is set.
        try {
            // Any value other than LENGTH_LONG falls back to the short duration. LENGTH_LONG is 1,
            // the same value as Toast.LENGTH_LONG, so it can be passed straight through.
            int length = duration == LENGTH_LONG ? LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast toast = new Toast(App.INSTANCE.getContext());
            toast.setView(getToastView(message));
            toast.setDuration(length);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Throwable t) {
            Logger.i(TAG, "ToastUtils#toast() error:" + t);
        }
    }

    /**
     * Wraps the text in a vertical container with 16dp side padding, keeping the text's background
     * away from the screen edges. All sizes are converted from dp through PixelUtil.dip2px.
     */
    private static LinearLayout getToastView(String message) {
        int containerPadding = PixelUtil.dip2px(16);
        LinearLayout container = new LinearLayout(App.INSTANCE.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(containerPadding, 0, containerPadding, 0);

        int tipsPaddingHorizon = PixelUtil.dip2px(20);
        int tipsPaddingVertical = PixelUtil.dip2px(10);

        TextView tvTips = new TextView(App.INSTANCE.getContext());
        tvTips.setBackgroundResource(R.drawable.toast_bg);
        tvTips.setPadding(tipsPaddingHorizon, tipsPaddingVertical, tipsPaddingHorizon, tipsPaddingVertical);
        tvTips.setText(message);
        tvTips.setTextColor(Color.WHITE);
        tvTips.setTextSize(15);
        tvTips.setGravity(Gravity.CENTER);
        tvTips.setMinHeight(PixelUtil.dip2px(40));

        LinearLayout.LayoutParams tipsLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsLayoutParams.gravity = Gravity.CENTER;

        container.removeAllViews();
        container.addView(tvTips, tipsLayoutParams);
        return container;
    }

    public static void toastShort(int message) {
        toast(message, LENGTH_SHORT);
    }

    public static void toastLong(int message) {
        toast(message, LENGTH_LONG);
    }

    public static void toastShort(String message) {
        toast(message, LENGTH_SHORT);
    }

    public static void toastLong(String message) {
        toast(message, LENGTH_LONG);
    }

    /**
     * Limits duration arguments to LENGTH_SHORT and LENGTH_LONG for lint checks at compile time;
     * it is not kept at runtime.
     */
    @IntDef({LENGTH_SHORT, LENGTH_LONG})
    @Retention(RetentionPolicy.SOURCE)
    @interface Duration {
    }

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
}
