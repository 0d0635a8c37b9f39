/*
 * Starts and stops continuous location updates from the Baidu SDK for the given context.
 * doLocation creates a client, registers a BDLocationListener, applies the options built in
 * initLocation and starts it. From then on each fix is delivered to the listener, which writes
 * into the shared BeanGPSBD holder. The options ask for high-accuracy bd09ll coordinates every
 * 5000 ms with GPS on. stopLocation unregisters the same listener instance and stops the client.
 */
package com.android.custom.dianchang.baidumap.utils

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

class BDLocationUtils(val context: Context) {
    var mLocationClient: LocationClient? = null

    /**
     * new一个监听，这是我们自定义的一个监听器，继承自系统实现的监听器，用它做业务处理
     */
    var myListener: BDAbstractLocationListener = BDLocationListener()

    fun doLocation() {
        // Each call replaces the stored client, so stopLocation can reach only the most recent
        // client.
        mLocationClient = LocationClient(context)
        //注册监听函数
        mLocationClient?.registerLocationListener(myListener)
        // Options are applied after the client is created and before start, so the first request
        // already uses them.
        initLocation()
        //开始定位
        mLocationClient?.start()
    }

    /**
     * 初始化参数设置
     */
    private fun initLocation() {
        val option = LocationClientOption()
        //可选，设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        //可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        option.setCoorType("bd09ll")
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次
        option.setScanSpan(5000)
        //可选，设置是否使用gps
        option.isOpenGps = true
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true)
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程
        option.setIgnoreKillProcess(false)
        //可选，设置是否收集Crash信息
        option.SetIgnoreCacheException(false)
        //可选，是否需要过滤GPS仿真结果
        option.setEnableSimulateGps(false)
        //可选，是否需要地址信息
        option.isIsNeedAddress = true
        //可选，是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.isIsNeedLocationDescribe = true
        //可选，是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.isIsNeedLocationPoiList = true
        // Relies on doLocation having assigned mLocationClient first, and does nothing when it is
        // null.
        mLocationClient?.setLocOption(option)
    }

    /**
     * Does nothing when doLocation has never run, because both calls go through the null-safe
     * client.
     */
    fun stopLocation() {
        //注销监听函数
        mLocationClient?.unRegisterLocationListener(myListener)
        //停止定位
        mLocationClient?.stop()
    }
}
