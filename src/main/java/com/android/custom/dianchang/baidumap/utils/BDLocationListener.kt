/*
 * Receives location callbacks from the Baidu location SDK and stores the latest latitude,
 * longitude and a receipt timestamp in the shared BeanGPSBD holder, where other code reads the
 * current point.
 */
package com.android.custom.dianchang.baidumap.utils

import com.android.custom.dianchang.baidumap.bean.BeanGPSBD
import com.android.custom.dianchang.util.Logger
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import java.text.ParseException
import java.text.SimpleDateFormat

class BDLocationListener : BDAbstractLocationListener() {

    /**
     * 实现位置监听，获取位置信息
     */
    override fun onReceiveLocation(location: BDLocation) {
        BeanGPSBD.latitude = location.latitude
        BeanGPSBD.longitude = location.longitude
        // The stored time is the device clock in epoch milliseconds when the callback arrives,
        // written as a decimal string, not a time reported by the fix itself.
        BeanGPSBD.time = System.currentTimeMillis().toString()
    }

    /**
     * 将时间转化为时间戳
     */
    private fun dateToStamp(time: String): String {
        // Parses text in the pattern yyyy-MM-dd HH:mm:ss in the default time zone and returns its
        // epoch milliseconds as a decimal string.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        try {
            val date = simpleDateFormat.parse(time)
            return date.time.toString()
        } catch (e: ParseException) {
            Logger.e(TAG, "dateToStamp", e)
        }
        // Reached only after a parse failure, so bad input yields the current time instead of an
        // error.
        return System.currentTimeMillis().toString()
    }

    companion object {
        private const val TAG = "BDLocationListener"
    }
}
