package com.android.custom.dianchang.baidumap

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.android.custom.dianchang.baidumap.alarmanager.LongRunningService
import com.android.custom.dianchang.baidumap.alarmanager.MyService
import com.android.custom.dianchang.baidumap.alarmanager.receiver.AlarmReceiver
import com.android.custom.dianchang.baidumap.alarmanager.receiver.GetLocationReceiver
import com.android.custom.dianchang.baidumap.utils.BDLocationUtils
import com.android.custom.dianchang.baidumap.work_manager.GetPointWork

/**
 * Location for the whole app. Continuous fixes from the location SDK land in BeanGPSBD
 * (BDLocationUtils), GetPointWork stores the current fix as a point, and two alarm-driven services
 * keep going in the background: MyService (via GetLocationReceiver) collects points and
 * LongRunningService (via AlarmReceiver) uploads them.
 */
object LbsBaiduMapManager {
    private const val GET_POINT_WORK = "GetPointWork"
    private const val REQUEST_GET_LOCATION = 1001
    private const val REQUEST_ALARM = 1002

    private var mBDLocationUtils: BDLocationUtils? = null

    /**
     * 定位初始化: sets up the location client and starts continuous location.
     */
    @JvmStatic
    fun init(application: Application) {
        mBDLocationUtils = BDLocationUtils(application)
        startLocation()
    }

    /**
     * (Re)starts continuous location, so that a permission or provider granted since the last start
     * takes effect.
     */
    @JvmStatic
    fun startLocation() {
        val utils = mBDLocationUtils ?: return
        utils.stopLocation()
        utils.doLocation()
    }

    /**
     * Stores the current fix as a point (GetPointWork). A request still waiting is kept.
     */
    @JvmStatic
    fun collectPoint(context: Context) {
        workManager(context).enqueueUniqueWork(GET_POINT_WORK, ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(GetPointWork::class.java).build())
    }

    /**
     * Fires GetLocationReceiver (which starts MyService) and AlarmReceiver (which starts
     * LongRunningService) now, starting them again if they were killed.
     */
    @JvmStatic
    fun startAlarmServices(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = SystemClock.elapsedRealtime()
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, getLocationIntent(context))
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, alarmReceiverIntent(context))
    }

    /**
     * Stops location, the alarms, both alarm-driven services and the waiting point collection.
     */
    @JvmStatic
    fun stop(context: Context) {
        mBDLocationUtils?.stopLocation()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getLocationIntent(context))
        alarmManager.cancel(alarmReceiverIntent(context))
        context.stopService(Intent(context, MyService::class.java))
        context.stopService(Intent(context, LongRunningService::class.java))
        workManager(context).cancelUniqueWork(GET_POINT_WORK)
    }

    private fun getLocationIntent(context: Context): PendingIntent {
        val intent = Intent(context, GetLocationReceiver::class.java)
        intent.action = GetLocationReceiver.GET_LOCATION_ACTION
        return PendingIntent.getBroadcast(context, REQUEST_GET_LOCATION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * The broadcast of AlarmReceiver; LongRunningService re-arms it after each upload.
     */
    @JvmStatic
    fun alarmReceiverIntent(context: Context): PendingIntent =
            PendingIntent.getBroadcast(context, REQUEST_ALARM, Intent(context, AlarmReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /**
     * The WorkManager, initialised here on first use: the library's own start-up provider is not in
     * the manifest.
     */
    @JvmStatic
    @Synchronized
    fun workManager(context: Context): WorkManager {
        return try {
            WorkManager.getInstance(context)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
            WorkManager.getInstance(context)
        }
    }
}
