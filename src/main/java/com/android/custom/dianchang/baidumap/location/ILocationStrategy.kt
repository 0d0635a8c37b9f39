/*
 * Contract for a location source: start delivers each BDLocation to the callback, and stop ends
 * delivery.
 */
package com.android.custom.dianchang.baidumap.location

import com.baidu.location.BDLocation

interface ILocationStrategy {

    fun startLocation(callback: (BDLocation) -> Unit)

    fun stopLocation()
}
