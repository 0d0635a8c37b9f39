/*
 * View callbacks for the settings screen: logout, new-message and new-version flags, and the head
 * image URL.
 */
package com.android.custom.dianchang.ui.setting

import com.android.custom.dianchang.base.mvp.IUI

interface ISettingUI : IUI {
    fun logOutSuccess()
    fun hasNewMessage(hasNewMessage: Boolean)
    fun hasNewVersion(hasNewVersion: Boolean)
    //用户信息  下载了头像
    fun headImageSuccess(url: String)
}
