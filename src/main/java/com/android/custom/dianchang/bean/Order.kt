package com.android.custom.dianchang.bean

/**
 * 工单
 * @param powerName   电站名称
 * @param stationCase 站点情况
 * @param relName     联系人
 * @param srelName    紧急联系人
 * @param sendTime    派单时间 yyyy-MM-dd HH:mm:ss
 * @param intoTime    进场时间 yyyy-MM-dd HH:mm:ss
 */
data class Order(
    val id: Int,
    val powerName: String?,
    val address: String?,
    val stationCase: String?,
    val ipNumber: String?,
    val projectNo: String?,
    val relName: String?,
    val relMobile: String?,
    val srelName: String?,
    val srelMobile: String?,
    val sendTime: String?,
    val intoTime: String?,
    val fileData: OrderReport.FileData
)
