/*
 * Records one location point per run. It skips the run when no user token is present or when
 * BeanGPSBD still holds a zero coordinate or an empty time. Otherwise it copies the shared
 * longitude, latitude and time into a Pointer and saves it through DBAdapter. The values are read
 * from the global holder, so a run stores whatever fix the listener wrote last.
 */
package com.android.custom.dianchang.baidumap.work_manager

import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.custom.dianchang.App
import com.android.custom.dianchang.baidumap.bean.BeanGPSBD
import com.android.custom.dianchang.util.DateUtils
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.UserManager
import com.solridex.library_db.DBAdapter
import com.solridex.library_db.bean.Pointer

/**
 * 获取定位点
 */
class GetPointWork(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private val LOGGABLE = Logger.LOGGABLE

    override fun doWork(): Result {
        // No point is stored without a login token. The run ends as failure and is not retried.
        if (UserManager.getInstance().token.isNullOrEmpty()) return Result.failure()
        // A zero latitude or longitude, or an empty time, means the listener has not written a fix
        // yet. For example, a holder with time set but longitude 0.0 is rejected.
        if (BeanGPSBD.longitude == 0.0 || TextUtils.isEmpty(BeanGPSBD.time) || BeanGPSBD.latitude == 0.0) {
            if (LOGGABLE) Logger.d(TAG, ">>定位点不正确::->" + BeanGPSBD.time + "->(" + BeanGPSBD.longitude + "," + BeanGPSBD.latitude + ")")
            return Result.failure()
        }
        if (LOGGABLE) Logger.d(TAG, "##定位点正确::->" + DateUtils.getTimeStr(BeanGPSBD.time) + "---" + BeanGPSBD.time + "->(" + BeanGPSBD.longitude + "," + BeanGPSBD.latitude + ")")
        // Argument order is longitude, latitude, time, which differs from the latitude-first order
        // used elsewhere.
        val pointer = Pointer(BeanGPSBD.longitude, BeanGPSBD.latitude, BeanGPSBD.time)
        val dbAdapter = DBAdapter(App.context)
        dbAdapter.addPointer(pointer)
        return Result.success()
    }

    companion object {
        private const val TAG = "GetPointWork"
    }
}
