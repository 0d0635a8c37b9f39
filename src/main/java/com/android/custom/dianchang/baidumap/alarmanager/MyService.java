package com.android.custom.dianchang.baidumap.alarmanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.baidumap.LbsBaiduMapManager;
import com.android.custom.dianchang.baidumap.PointerUploadManager;
import com.android.custom.dianchang.util.Logger;

/**
 * The foreground location service (GetLocationReceiver starts it). It runs a timer that re-arms
 * itself: onCreate fires the first alarm immediately, and on each alarm the receiver stores the
 * current fix as a point (GetPointWork) and sets the next alarm one collection interval later
 * (gatherHz seconds once the server set is known, else TIME_INTERVAL). Below KitKat, setRepeating
 * repeats on its own.
 */
public class MyService extends Service {

    public static final String TEST_ACTION =
            "com.android.custom.dianchang"+ "_TEST_ACTION";

    private static final String CHANNEL_ID = "location";
    private static final int NOTIFICATION_ID = 1;

    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService on API 26+, so it must go to the foreground at once.
        startForeground(NOTIFICATION_ID, buildNotification());
        IntentFilter filter = new IntentFilter(TEST_ACTION);
        registerReceiver(receiver, filter);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(TEST_ACTION);
        // Kept inside the app: only this service's receiver gets it.
        intent.setPackage(getPackageName());
        // The same request code and intent give back the same PendingIntent. Setting it again
        // replaces the pending alarm rather than adding a second one.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        setAlarm(alarmManager, SystemClock.elapsedRealtime(), TIME_INTERVAL, pendingIntent);
    }

    /**
     * Arms one exact wake-up alarm at triggerAtMillis (elapsed realtime), also in idle mode on M+.
     * Below KitKat it arms a repeating alarm of intervalMillis instead. Setting the same
     * PendingIntent again replaces its pending alarm.
     */
    public static void setAlarm(AlarmManager alarmManager, long triggerAtMillis, long intervalMillis,
                                PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, intervalMillis, pendingIntent);
        }
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.text_location_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.text_location_running))
                .setOngoing(true)
                .build();
    }
    /**
     * Milliseconds, so 5000 is 5 s. As an instance field it is already set before onCreate runs,
     * even though it is declared after it.
     */
    int TIME_INTERVAL = 5000;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the alarm is cancelled with it.
        unregisterReceiver(receiver);
        alarmManager.cancel(pendingIntent);
        stopForeground(true);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Older versions than KitKat rely on setRepeating from onCreate.
            if (TEST_ACTION.equals(intent.getAction())) {
                Logger.d("我爱你中国");
                LbsBaiduMapManager.collectPoint(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setAlarm(alarmManager, SystemClock.elapsedRealtime()
                            + PointerUploadManager.gatherInterval(TIME_INTERVAL), TIME_INTERVAL, pendingIntent);
                }
            }
        }
    };
}
