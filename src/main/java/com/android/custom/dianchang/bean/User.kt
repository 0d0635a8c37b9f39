package com.android.custom.dianchang.bean

/**
 * 登录用户
 * @param id        工号
 * @param realName  姓名
 * @param mobile    手机号码
 * @param photo     头像地址
 */
data class User(
        var id: String? = null,
        var realName: String? = null,
        var mobile: String? = null,
        var photo: String? = null
)
