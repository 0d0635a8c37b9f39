/*
 * Wraps one SharedPreferences file, opened in private mode through the application context. Each
 * write goes through apply(), so it reaches disk asynchronously while reads in the same process
 * see it at once.
 */
package com.android.custom.dianchang.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.custom.dianchang.App;

/**
 * A named SharedPreferences file.
 */
public class SPManager {
    private final SharedPreferences mPreferences;

    protected SPManager(String fileName) {
        mPreferences = App.INSTANCE.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; the platform caches SharedPreferences by name, so
     * wrappers for the same file share their data.
     */
    public static SPManager get(String fileName) {
        return new SPManager(fileName);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
