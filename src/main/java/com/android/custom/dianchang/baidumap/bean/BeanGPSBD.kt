/*
 * Keeps one process-wide time, latitude and longitude in shared companion fields.
 */
package com.android.custom.dianchang.baidumap.bean

class BeanGPSBD {
    companion object {
        var time: String = ""
        var latitude = 0.0
        var longitude = 0.0
    }
}
