package com.android.custom.dianchang.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public final class AppUtil {
    private static final String EMPTY_SHOW = "--";

    private AppUtil() {
    }

    /** A placeholder for empty values, including the "null" that string concatenation makes. */
    public static String getEmptyShow(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value) ? EMPTY_SHOW : value;
    }

    /** The language of the app's current configuration, such as "zh". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? "" : locale.getLanguage();
    }
}
