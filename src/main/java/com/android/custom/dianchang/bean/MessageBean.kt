/*
 * Message record with all fields non-null; id and readStatus are integers and the rest are text.
 */
package com.android.custom.dianchang.bean

data class MessageBean(
    val id: Int,
    val readStatus: Int,
    val smallDesc: String,
    val time: String,
    val title: String,
    val content: String

)
