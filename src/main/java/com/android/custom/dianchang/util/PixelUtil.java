package com.android.custom.dianchang.util;

import android.content.res.Resources;

/**
 * dp to pixels on the current display.
 */
public final class PixelUtil {
    private PixelUtil() {
    }

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
