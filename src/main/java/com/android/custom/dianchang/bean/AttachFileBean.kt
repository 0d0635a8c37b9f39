package com.android.custom.dianchang.bean

/**
 * 文档相关实体
 * @param name  文件的名称
 * @param size  文件的大小
 * @param path  文件的存放路径
 */
data class AttachFileBean(
        val name: String = "",
        val size: String = "",
        val path: String = ""
)
