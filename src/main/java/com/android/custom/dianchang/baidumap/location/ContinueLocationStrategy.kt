/*
 * Runs repeating location fixes through a Baidu LocationClient and hands each BDLocation to a
 * callback supplied by the caller. The option is built once, at construction, with high accuracy,
 * bd09ll coordinates, a scan span of locationInterval ms and auto-notify on movement, and it is
 * reused on every start. startLocation first stops the client, swaps the callback into the one
 * shared listener, registers that listener and starts the client; stopLocation unregisters the
 * listener and stops the client. The client, option and listener live as long as the strategy
 * object, so repeated start and stop cycles reuse them.
 */
package com.android.custom.dianchang.baidumap.location

import com.android.custom.dianchang.App
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

/**
 * 连续定位策略
 */
class ContinueLocationStrategy(private val locationInterval: Int = 1000) : ILocationStrategy {
    private val mLocationClient: LocationClient = LocationClient(App.context)
    /**
     * Built during construction, so locationInterval is fixed for this instance; a different
     * interval needs a new strategy object.
     */
    private val mLocationClientOption: LocationClientOption = createLocationOption()
    /**
     * One listener instance serves every start, and only its callback changes between runs.
     */
    private var mListener = MyLocationListener()

    private fun createLocationOption(): LocationClientOption {
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy) //可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll") //可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(locationInterval) //可选，设置发起定位请求的间隔，int类型，单位ms 如果设置为0，则代表单次定位，即仅定位一次，默认为0
        // 如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true) //可选，设置是否需要地址信息
        option.setIsNeedLocationDescribe(true) //可选，设置是否需要位置描述信息
        option.setNeedDeviceDirect(false) //可选，设置是否需要设备方向结果
        option.setLocationNotify(true) //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true) //可选，设置是否在stop的时候不杀死定位SDK所在的进程
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true) //可选，设置是否需要POI结果
        option.SetIgnoreCacheException(false) //可选，默认false，设置是否收集CRASH信息，默认收集
        option.setOpenGps(true) //可选，设置是否使用gps
        option.setIsNeedAltitude(false) //可选，默认false，设置定位时是否需要海拔信息

        // 开启位置变化时的自动回调
        option.setOpenAutoNotifyMode()

        // 自动回调的条件：最短时间间隔(ms)、最短距离、灵敏度
        option.setOpenAutoNotifyMode(3000, 1, 1)
        return option
    }

    override fun startLocation(callback: (BDLocation) -> Unit) {
        // Stopping first means a repeated call unregisters the listener before registering it
        // again and restarts the client with the new callback, instead of running on top of the
        // previous session.
        stopLocation()
        mListener.callback = callback
        mLocationClient.registerLocationListener(mListener) // 注册定位监听接口
        mLocationClient.locOption = mLocationClientOption
        mLocationClient.start()
    }

    override fun stopLocation() {
        mLocationClient.unRegisterLocationListener(mListener)
        mLocationClient.stop()
    }

    inner class MyLocationListener : BDAbstractLocationListener() {
        var callback: (BDLocation) -> Unit = {}
        override fun onReceiveLocation(location: BDLocation) { //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            callback.invoke(location)
            val latitude = location.latitude //获取纬度信息
            val longitude = location.longitude //获取经度信息
            val radius = location.radius //获取定位精度，默认值为0.0f
            val coorType = location.coorType //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
            val errorCode = location.locType
        }
    }
}
