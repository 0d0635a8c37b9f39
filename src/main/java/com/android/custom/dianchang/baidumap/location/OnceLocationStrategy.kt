/*
 * Requests location fixes through its own Baidu LocationClient and forwards each BDLocation to the
 * caller's callback. Its option matches the continuous strategy except that no scan span or
 * auto-notify mode is set and GPS notify is off. That leaves the SDK's default scan span, which
 * the continuous strategy's note gives as 0, meaning a single fix. startLocation stops the client,
 * sets the callback on the one shared listener, registers it and starts the client; stopLocation
 * unregisters the listener and stops the client.
 */
package com.android.custom.dianchang.baidumap.location

import com.android.custom.dianchang.App
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

class OnceLocationStrategy : ILocationStrategy {
    private val mLocationClient: LocationClient = LocationClient(App.context)
    private val mLocationClientOption: LocationClientOption = createLocationOption()
    private val mListener = MyLocationListener()

    private fun createLocationOption(): LocationClientOption {
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy) //可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度；LocationMode. Battery_Saving：低功耗；LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll") //可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setIsNeedAddress(true) //可选，设置是否需要地址信息
        option.setIsNeedLocationDescribe(true) //可选，设置是否需要位置描述信息
        option.setNeedDeviceDirect(false) //可选，设置是否需要设备方向结果
        // Off here, so a valid GPS signal does not switch the client to the once-per-second GPS
        // output that the continuous strategy enables.
        option.setLocationNotify(false) //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true) //可选，设置是否在stop的时候不杀死定位SDK所在的进程
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true) //可选，设置是否需要POI结果
        option.SetIgnoreCacheException(false) //可选，默认false，设置是否收集CRASH信息，默认收集
        option.setOpenGps(true) //可选，设置是否使用gps
        option.setIsNeedAltitude(false) //可选，默认false，设置定位时是否需要海拔信息
        return option
    }

    override fun startLocation(callback: (BDLocation) -> Unit) {
        // Stopping before each start means a second request drops the previous callback and begins
        // a fresh fix, rather than adding a second registration of the same listener.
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
