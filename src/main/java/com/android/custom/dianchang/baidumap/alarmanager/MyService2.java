package com.android.custom.dianchang.baidumap.alarmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.android.custom.dianchang.util.Logger;

/**
 * Runs a timer that re-arms itself. onCreate fires the first alarm immediately, and the receiver
 * sets the next one TIME_INTERVAL later. Below KitKat, setRepeating repeats on its own and the
 * receiver does not re-arm.
 */
public class MyService2 extends Service {

    public static final String TEST_ACTION =
            "XXX.XXX.XXX"+ "_TEST_ACTION";

    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(TEST_ACTION);
        registerReceiver(receiver, filter);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(TEST_ACTION);
        // The same request code and intent give back the same PendingIntent. Setting it again
        // replaces the pending alarm rather than adding a second one.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), TIME_INTERVAL, pendingIntent);
        }
    }
    /**
     * Milliseconds, so 5000 is 5 s. As an instance field it is already set before onCreate runs,
     * even though it is declared after it.
     */
    int TIME_INTERVAL = 5000;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. The alarm itself is not cancelled here.
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The branches cover only KitKat and later. Older versions rely on setRepeating from
            // onCreate.
            if (TEST_ACTION.equals(intent.getAction())) {
                Logger.d("我爱你中国");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIME_INTERVAL, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIME_INTERVAL, pendingIntent);
                }
            }
        }
    };
}
