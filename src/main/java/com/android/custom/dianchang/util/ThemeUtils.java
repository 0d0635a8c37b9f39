/*
 * Resolves a single theme attribute from the context's theme as a colour, float, boolean or
 * drawable. Each helper builds a one-element attribute array and reads index 0. It recycles the
 * TypedArray in a finally block, so the array is released even when reading throws, and the value
 * is taken before the recycle runs.
 */
package com.android.custom.dianchang.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * 查询主题命名空间属性
 * 会使主题属性获取特别方便
 */
public class ThemeUtils {
    public static int getThemeAttrColor(Context context, int colorAttr, int defaultValue) {
        TypedArray array = context.obtainStyledAttributes(null, new int[]{colorAttr});
        try {
            return array.getColor(0, defaultValue);
        } finally {
            array.recycle();
        }
    }

    public static float getThemeAttrFloat(Context context, int attr, float def) {
        TypedArray array = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            return array.getFloat(0, def);
        } finally {
            array.recycle();
        }
    }

    public static boolean getThemeAttrBoolean(Context context, int attr, boolean def) {
        TypedArray array = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            return array.getBoolean(0, def);
        } finally {
            array.recycle();
        }
    }

    /**
     * Takes no default; the result is null when the theme does not set the attribute.
     */
    public static Drawable getThemeAttrDrawable(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }
}
