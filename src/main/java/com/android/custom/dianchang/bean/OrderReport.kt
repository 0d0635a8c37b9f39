/*
 * Carries one order report with its text fields and its attached image and file lists.
 */
package com.android.custom.dianchang.bean

import java.io.Serializable

data class OrderReport(
    val id: Long,
    val remark: String = "",
    val reportTime: String = "",
    val workCont: String = "",
    val fileData: FileData
) {
    data class FileData(val imgs: ArrayList<UploadFile>, val files: ArrayList<UploadFile>): Serializable
}
