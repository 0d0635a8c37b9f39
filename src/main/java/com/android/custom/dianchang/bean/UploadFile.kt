package com.android.custom.dianchang.bean

import java.io.Serializable

/**
 * 上传文件实体类
 *
 * @property bsId 业务id
 * @property fileId 文件id
 * @property fileName 文件名称
 * @property filePath 文件路径（服务器路径）
 * @property localPath 本地文件路径
 * @property uriPath URI路径
 * @property fileSize 文件大小
 */
data class UploadFile(
    val bsId: String? = "",
    val fileId: String? = "",
    val fileName: String? = "",
    val filePath: String? = "",
    val localPath: String? = "",
    val uriPath: String? = "",
    val fileSize: String? = ""
) : Serializable
