package com.android.custom.dianchang.bean

/**
 * 联系人实体简约
 * @param id        标识
 * @param name      姓名
 * @param mobile    手机
 * @param photo     头像
 * @param email     邮箱
 */
data class Contact(
        val id: String?,
        val name: String?,
        val mobile: String?,
        val photo: String?,
        val email: String?
)
