// Stand-in for MicroKV (not served): written from the app's calls only. Each named store is a
// SharedPreferences file; setKV collects changes and save() commits them. Encryption is ignored.
package com.smailnet.microkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MicroKV {
    private static Context appContext;

    private final SharedPreferences prefs;
    private SharedPreferences.Editor pending;

    private MicroKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The store called {@code name}. */
    public static MicroKV customize(String name, boolean encrypt) {
        if (appContext == null) {
            throw new IllegalStateException("MicroKV.initialize(Context) has not been called");
        }
        return new MicroKV(appContext.getSharedPreferences("microkv_" + name, Context.MODE_PRIVATE));
    }

    public boolean containsKV(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        try {
            String v = prefs.getString(key, "");
            return v == null ? "" : v;
        } catch (ClassCastException e) {
            return "";
        }
    }

    public int getInt(String key) {
        try {
            return prefs.getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        try {
            return prefs.getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public MicroKV setKV(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public MicroKV setKV(String key, int value) {
        editor().putInt(key, value);
        return this;
    }

    public MicroKV setKV(String key, boolean value) {
        editor().putBoolean(key, value);
        return this;
    }

    public void save() {
        if (pending != null) {
            pending.commit();
            pending = null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (pending == null) {
            pending = prefs.edit();
        }
        return pending;
    }
}
