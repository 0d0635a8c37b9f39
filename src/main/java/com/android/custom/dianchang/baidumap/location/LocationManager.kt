/*
 * Owns one continuous and one single-shot strategy, each with its own LocationClient.
 * locationInterval (ms) goes only to the continuous one, and each start call replaces that
 * strategy's previous callback.
 */
package com.android.custom.dianchang.baidumap.location

import com.baidu.location.BDLocation

class LocationManager(private val locationInterval: Int = 1000) {

    private val mContinueStrategy = ContinueLocationStrategy(locationInterval)

    private val mOnceStrategy = OnceLocationStrategy()

    fun startLocationContinue(callback: (BDLocation) -> Unit) {
        mContinueStrategy.startLocation(callback)
    }

    fun stopLocationContinue() {
        mContinueStrategy.stopLocation()
    }

    fun startLocationOnce(callback: (BDLocation) -> Unit) {
        mOnceStrategy.startLocation(callback)
    }

    fun stopLocationOnce() {
        mOnceStrategy.stopLocation()
    }
}
