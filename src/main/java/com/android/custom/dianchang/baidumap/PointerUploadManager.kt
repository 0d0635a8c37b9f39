package com.android.custom.dianchang.baidumap

import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.baidumap.work_manager.UploadPointWork
import com.android.custom.dianchang.bean.ServerConfigBean
import com.android.custom.dianchang.service.TraceServiceImpl
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.UserManager
import com.google.gson.Gson
import com.solridex.library_db.DBAdapter
import com.solridex.library_db.bean.Pointer
import com.xdandroid.hellodaemon.AbsWorkService
import kotlinx.coroutines.runBlocking
import java.util.Calendar

/**
 * Uploads the stored location points. The server set (common/getServerSet) gives the batch size
 * (upNum), the daily window in which points are sent (startTime..endTime, "HH:mm"), and the
 * collection and upload intervals in seconds (gatherHz, upFrequency).
 */
object PointerUploadManager {
    private const val TAG = "PointerUploadManager"
    private const val UPLOAD_POINT_WORK = "UploadPointWork"
    private const val DEFAULT_UP_NUM = 30

    /**
     * The server set last fetched, or null before the first upload.
     */
    @Volatile
    @JvmStatic
    var serverConfig: ServerConfigBean? = null

    /**
     * Uploads the stored points in the background (UploadPointWork). A request still waiting is kept.
     */
    @JvmStatic
    fun startUpload(context: Context) {
        LbsBaiduMapManager.workManager(context).enqueueUniqueWork(UPLOAD_POINT_WORK, ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(UploadPointWork::class.java).build())
    }

    /**
     * Sends the stored points to common/reportLocation, upNum at a time, as a JSON array of
     * {longitude, latitude, time}, and removes each batch the server accepted. Outside the
     * startTime..endTime window nothing is sent and the points stay. Blocks; runs on a worker thread.
     *
     * @return false when not logged in or a request failed
     */
    @JvmStatic
    fun upload(context: Context): Boolean {
        if (UserManager.getInstance().token.isNullOrEmpty()) return false
        val api = ServiceFactory.getApiService(ApiService::class.java)
        return try {
            runBlocking {
                val set = api.getServerSet()
                val config = set.data
                if (!set.isRequestSuccess || config == null) return@runBlocking false
                serverConfig = config
                if (!isInWindow(config, Calendar.getInstance())) return@runBlocking true
                val upNum = if (config.upNum > 0) config.upNum else DEFAULT_UP_NUM
                val dbAdapter = DBAdapter(context)
                while (true) {
                    val pointers = dbAdapter.getPointers(upNum).filterNotNull()
                    if (pointers.isEmpty()) break
                    if (!api.reportLocation(toLocation(pointers)).isRequestSuccess) return@runBlocking false
                    dbAdapter.removePointerByIds(ArrayList(pointers.map { it.id }))
                    if (pointers.size < upNum) break
                }
                true
            }
        } catch (e: Exception) {
            Logger.e(TAG, "upload", e)
            false
        }
    }

    /**
     * Logout: stops the tracking service and everything it started, and clears the stored points.
     */
    @JvmStatic
    fun stopUploadServiceAndClearData() {
        val context = App.context
        TraceServiceImpl.sShouldStopService = true
        AbsWorkService.cancelJobAlarmSub()
        context.stopService(Intent(context, TraceServiceImpl::class.java))
        LbsBaiduMapManager.stop(context)
        cancelUpload(context)
        DBAdapter(context).removeAllPointers()
    }

    @JvmStatic
    fun cancelUpload(context: Context) {
        LbsBaiduMapManager.workManager(context).cancelUniqueWork(UPLOAD_POINT_WORK)
    }

    /**
     * Milliseconds between two collected points: gatherHz seconds once known, else defaultMillis.
     */
    @JvmStatic
    fun gatherInterval(defaultMillis: Int): Long {
        val seconds = serverConfig?.gatherHz ?: 0
        return if (seconds > 0) seconds * 1000 else defaultMillis.toLong()
    }

    /**
     * Milliseconds between two uploads: upFrequency seconds once known, else defaultMillis.
     */
    @JvmStatic
    fun uploadInterval(defaultMillis: Int): Long {
        val seconds = serverConfig?.upFrequency ?: 0
        return if (seconds > 0) seconds * 1000 else defaultMillis.toLong()
    }

    /**
     * The "location" field of common/reportLocation: the points as a JSON array.
     */
    @JvmStatic
    fun toLocation(pointers: List<Pointer>): String =
            Gson().toJson(pointers.map { mapOf("longitude" to it.longitude, "latitude" to it.latitude, "time" to it.time) })

    /**
     * Whether now lies in startTime..endTime (a window may run past midnight, e.g. 22:00..06:00).
     * Without a readable start or end every time is in.
     */
    @JvmStatic
    fun isInWindow(config: ServerConfigBean, now: Calendar): Boolean {
        val start = minuteOfDay(config.startTime) ?: return true
        val end = minuteOfDay(config.endTime) ?: return true
        val minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        return if (start <= end) minute in start..end else minute >= start || minute <= end
    }

    private fun minuteOfDay(time: String?): Int? {
        val parts = time?.trim()?.split(":") ?: return null
        if (parts.size < 2) return null
        val hour = parts[0].trim().toIntOrNull() ?: return null
        val minute = parts[1].trim().toIntOrNull() ?: return null
        return hour * 60 + minute
    }
}
