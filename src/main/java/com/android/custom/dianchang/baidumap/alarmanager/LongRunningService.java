package com.android.custom.dianchang.baidumap.alarmanager;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.android.custom.dianchang.baidumap.LbsBaiduMapManager;
import com.android.custom.dianchang.baidumap.PointerUploadManager;

/**
 * The upload service. Each start uploads the stored points (UploadPointWork) and arms the alarm
 * that makes AlarmReceiver start it again one upload interval later (upFrequency seconds once the
 * server set is known, else TIME_INTERVAL), so the two keep each other going until the alarm is
 * cancelled.
 */
public class LongRunningService extends Service {

    /** Milliseconds, so 60000 is one minute. */
    static final int TIME_INTERVAL = 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PointerUploadManager.startUpload(this);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        MyService.setAlarm(alarmManager,
                SystemClock.elapsedRealtime() + PointerUploadManager.uploadInterval(TIME_INTERVAL),
                TIME_INTERVAL, LbsBaiduMapManager.alarmReceiverIntent(this));
        return super.onStartCommand(intent, flags, startId);
    }
}
