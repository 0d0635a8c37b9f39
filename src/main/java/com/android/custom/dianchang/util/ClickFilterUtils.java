package com.android.custom.dianchang.util;

import android.os.SystemClock;

/**
 * Filters repeated clicks: a click within two seconds of the last accepted one is fast.
 */
public final class ClickFilterUtils {
    private static final long MIN_INTERVAL = 2000;
    private static long sLastClick = -MIN_INTERVAL;

    private ClickFilterUtils() {
    }

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastClick < MIN_INTERVAL) {
            return true;
        }
        sLastClick = now;
        return false;
    }
}
