package com.android.custom.dianchang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.custom.dianchang.util.UserManager;

/**
 * The application context and debug flag for code outside any screen, and the way back to the
 * main screen (or to login once the session is gone).
 */
public final class App {
    public static final App INSTANCE = new App();
    /** Extra of MainActivity: the tab to show. */
    public static final String EXTRA_TAB_INDEX = "tab_index";
    private static final String MAIN_ACTIVITY = "com.android.custom.dianchang.MainActivity";
    private static final String LOGIN_ACTIVITY = "com.android.custom.dianchang.ui.login.LoginActivity";

    public static Context context;
    private static boolean sDebug;

    private App() {
    }

    public static void init(Application application, boolean debug) {
        context = application;
        sDebug = debug;
    }

    public Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    /** Back to the main screen's first tab, or to login when no token is left. */
    public static void backToHomeActivity() {
        backToHomeActivity(context, 1);
    }

    /** Back to the main screen on the tab numbered from 1 (1 = 首页), or to login when no token is left. */
    public static void backToHomeActivity(Context from, int tabNumber) {
        boolean loggedIn = !TextUtils.isEmpty(UserManager.getInstance().getToken());
        Intent intent = new Intent().setClassName(from, loggedIn ? MAIN_ACTIVITY : LOGIN_ACTIVITY);
        intent.putExtra(EXTRA_TAB_INDEX, tabNumber - 1);
        intent.addFlags(loggedIn ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                : Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
