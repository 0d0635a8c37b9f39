/*
 * Starts MyService whenever this receiver gets a broadcast, as a foreground service on Android 8.0
 * and later and as a plain one before that; a null context starts nothing.
 */
package com.android.custom.dianchang.baidumap.alarmanager.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.android.custom.dianchang.baidumap.alarmanager.MyService
import com.android.custom.dianchang.baidumap.utils.BDLocationUtils
import com.android.custom.dianchang.util.Logger

class GetLocationReceiver : BroadcastReceiver() {
    private val LOGGABLE = Logger.LOGGABLE
    private var mBDLocationUtils: BDLocationUtils? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.d("收到了提醒")

        val serviceIntent = Intent(context, MyService::class.java)

        // From Android 8.0, apps in the background cannot start plain services, so the foreground
        // call is used and the started MyService must call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //兼容8.0+
            context?.startForegroundService(serviceIntent)
        } else {
            context?.startService(serviceIntent)
        }
    }

    companion object {
        const val GET_LOCATION_ACTION = "get_location_action"
    }

}
