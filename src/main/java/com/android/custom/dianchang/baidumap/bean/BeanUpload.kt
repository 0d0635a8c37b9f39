/*
 * Pairs a fail count with a success count as a mutable data class.
 */
package com.android.custom.dianchang.baidumap.bean

data class BeanUpload(var fail: Int, var success: Int)
