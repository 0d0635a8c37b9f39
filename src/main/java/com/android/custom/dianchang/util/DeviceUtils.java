package com.android.custom.dianchang.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * The device's id and screen.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The ANDROID_ID, or null when the device gives none. */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
