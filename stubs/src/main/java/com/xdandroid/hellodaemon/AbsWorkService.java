// Stand-in for HelloDaemon (not served): written from the app's calls only.
// A started service that runs its work unless told to stop, and re-arms itself with an
// AlarmManager PendingIntent every DaemonEnv.sWakeUpInterval ms while it should keep running.
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public abstract class AbsWorkService extends Service {
    static final int ALARM_REQUEST_CODE = 1;

    private static Class<? extends AbsWorkService> sArmedClass;
    private static Context sArmedContext;

    private Intent lastIntent;

    /** True when the work should stop and the service should end. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    /** The service is going away (destroyed or its task removed). */
    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; the callbacks always get one.
        Intent in = intent != null ? intent : new Intent(this, getClass());
        lastIntent = in;
        if (Boolean.TRUE.equals(shouldStopService(in, flags, startId))) {
            stopWork(in, flags, startId);
            cancelJobAlarmSub();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!Boolean.TRUE.equals(isWorkRunning(in, flags, startId))) {
            startWork(in, flags, startId);
        }
        armAlarm();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        onServiceKilled(rootIntent != null ? rootIntent : killedIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onServiceKilled(killedIntent());
    }

    private Intent killedIntent() {
        return lastIntent != null ? lastIntent : new Intent(this, getClass());
    }

    private void armAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        sArmedClass = getClass();
        sArmedContext = getApplicationContext() != null ? getApplicationContext() : this;
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + DaemonEnv.sWakeUpInterval,
                restartIntent(this, getClass()));
    }

    private static PendingIntent restartIntent(Context context, Class<? extends AbsWorkService> cls) {
        return PendingIntent.getService(context, ALARM_REQUEST_CODE, new Intent(context, cls),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Cancels the restart alarm armed by onStartCommand. */
    public static void cancelJobAlarmSub() {
        Context context = sArmedContext != null ? sArmedContext : DaemonEnv.sApp;
        Class<? extends AbsWorkService> cls = sArmedClass != null ? sArmedClass : DaemonEnv.sServiceClass;
        if (context == null || cls == null) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(restartIntent(context, cls));
        }
    }
}
