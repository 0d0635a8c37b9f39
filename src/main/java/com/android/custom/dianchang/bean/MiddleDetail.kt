/*
 * Fault detail record whose nullable strings cover the fault, its cause, solution and create or
 * update metadata. Attachments always arrive through the non-null nested FileData.
 */
package com.android.custom.dianchang.bean

import java.util.ArrayList

data class MiddleDetail(
    val id: String?,
    val powerName: String?,//故障变电站
    //出现时间
    val appearTime: String?,
    //故障地址
    val address: String?,
    val cause: String?,
    //故障现象
    val phenomenon: String?,
    val solveWay: String?,
    val remark: String?,
    val createTime: String?,
    val userName: String?,
    val updateTime: String?,
    val userId: String?,
    val updateUserId: String?,
    val fileData: FileData
) {
    /**
     * Splits uploaded attachments into separate image and file lists, each a java.util.ArrayList
     * of UploadFile.
     */
    data class FileData(val imgs: ArrayList<UploadFile>, val files: ArrayList<UploadFile>)
}
