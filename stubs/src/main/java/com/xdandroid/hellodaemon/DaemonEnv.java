// Stand-in for HelloDaemon (not served): written from the app's calls only.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/** Remembers the work service and its re-arm interval, and starts services. */
public final class DaemonEnv {
    public static final int DEFAULT_WAKE_UP_INTERVAL = 6 * 60 * 1000;

    public static Context sApp;
    public static Class<? extends AbsWorkService> sServiceClass;
    /** Milliseconds after which AbsWorkService re-arms its service. */
    public static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    public static boolean sInitialized;

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = wakeUpInterval;
        }
        sInitialized = true;
    }

    /** Starts the service with startService (does nothing before initialize). */
    public static void startServiceMayBind(Class<? extends Service> serviceClass) {
        if (!sInitialized) {
            return;
        }
        try {
            sApp.startService(new Intent(sApp, serviceClass));
        } catch (RuntimeException e) {
            // Background start not allowed (e.g. IllegalStateException on Android O+); the alarm
            // armed by an earlier start will retry.
        }
    }
}
