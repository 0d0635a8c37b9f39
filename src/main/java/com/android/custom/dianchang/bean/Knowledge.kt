/*
 * Holds one knowledge item; every field is nullable, so any value may be absent and stay null.
 */
package com.android.custom.dianchang.bean

data class Knowledge(
    val id: String?,
    /**
     * 知识标题
     */
    val title: String?,
    /**
     * 简介
     */
    val smallDesc: String?,
    /**
     * 日期
     */
    val time: String?,
    /**
     * 类型
     */
    val type: String?,
    val content: String?
)
