package com.android.custom.dianchang.service;

import android.content.Intent;
import android.os.IBinder;

import com.android.custom.dianchang.baidumap.LbsBaiduMapManager;
import com.android.custom.dianchang.baidumap.PointerUploadManager;
import com.xdandroid.hellodaemon.AbsWorkService;

/**
 * The tracking service that DaemonEnv starts at launch and wakes again every wake-up interval.
 * Each wake-up restarts location, stores the current fix as a point, uploads the stored points and
 * fires the alarms that keep MyService (collection) and LongRunningService (upload) running.
 */
public class TraceServiceImpl extends AbsWorkService {

    /**
     * True after logout: the next start stops the work and the service instead.
     */
    public static boolean sShouldStopService;

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    /**
     * A wake-up's work only queues one-shot jobs (a waiting job of the same kind is kept), so no
     * earlier run ever needs to be waited for.
     */
    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return false;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        LbsBaiduMapManager.startLocation();
        LbsBaiduMapManager.collectPoint(this);
        PointerUploadManager.startUpload(this);
        LbsBaiduMapManager.startAlarmServices(this);
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        LbsBaiduMapManager.stop(this);
        PointerUploadManager.cancelUpload(this);
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    /**
     * Nothing to save: the points are already stored, and the wake-up alarm starts the service
     * again unless it was told to stop.
     */
    @Override
    public void onServiceKilled(Intent rootIntent) {
    }
}
