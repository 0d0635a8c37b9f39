package com.android.custom.dianchang.bean

/**
 * 联系人详细实体
 * @param realName      姓名
 * @param company       公司
 * @param department    部门
 * @param post          职位
 * @param mobile        手机号码
 * @param email         邮箱
 */
data class ContactDetail (
        val id: String?,
        val realName: String?,
        val photo: String?,
        val company: String?,
        val department: String?,
        val post: String?,
        val mobile: String?,
        val email: String?
)
