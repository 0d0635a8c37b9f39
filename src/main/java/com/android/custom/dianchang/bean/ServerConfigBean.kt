/*
 * Holds the data collection settings sent by the server: upload rate, sampling rate, upload count
 * and collection time window.
 */
package com.android.custom.dianchang.bean

class ServerConfigBean(

        val upFrequency: Long, //字段描述：数据上传频率
        val gatherHz: Long,  //字段描述：数据采集频率
        val upNum: Int,  //字段描述：数据上传条数
        val startTime: String, //字段描述：数据采集开始时间
        val endTime: String //字段描述：数据采集结束时间
)
