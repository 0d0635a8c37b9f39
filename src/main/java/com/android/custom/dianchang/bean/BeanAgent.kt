package com.android.custom.dianchang.bean

/**
 * 代理人实体信息
 * @param url       相关网站
 * @param akmid     账号
 * @param validity  有效期
 */
data class BeanAgent(
        val url: String = "",
        val akmid: String = "",
        val validity: String = ""
)
