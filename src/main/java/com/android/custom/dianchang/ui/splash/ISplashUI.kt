package com.android.custom.dianchang.ui.splash

import com.android.custom.dianchang.base.mvp.IUI

/**
 * SplashActivity ui动作接口
 *
 */
interface ISplashUI : IUI {
    /**
     * 请求用户个人信息成功
     */
    fun onGetUserInfoSuccess()

    /**
     * 请求用户个人信息失败
     */
    fun onGetUserInfoFailure()

    /**
     * 请求用户个人信息,token过期
     */
    fun onGetUserInfoTokeInvalid()
}
