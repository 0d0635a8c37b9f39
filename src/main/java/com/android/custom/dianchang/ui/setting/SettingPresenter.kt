/*
 * Presenter for the settings screen: each method starts one request through apiCallback, using a
 * service from ServiceFactory, and reports the result to the ISettingUI. Response handlers return
 * early once the UI is destroyed. logOut and upLoadHead also show a loading dialog before the
 * request and dismiss it in onFinally.
 */
package com.android.custom.dianchang.ui.setting

import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.util.DeviceUtils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 我的: the red dots for unread messages and a new version, logout and the head image upload.
 */
class SettingPresenter : BasePresenter<ISettingUI>() {

    fun getMessageCount() {
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).getUnReadMessageCount()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.hasNewMessage(it > 0)
            },
        )
    }

    fun checkUpdate() {
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).getVersionInfo()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.hasNewVersion(it.hasNewVersion(App.context))
            },
        )
    }

    fun logOut() {
        getUI()?.showLoadingDialog(true)
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).loginOut()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.logOutSuccess()
            },
            onFinally = {
                getUI()?.dismissLoadingDialog()
            },
        )
    }

    /**
     * Sends the picked photo as the multipart "file" with the device identify.
     */
    fun upLoadHead(filePath: String?) {
        // A null or empty path returns before the dialog is shown, so no dialog is left open for a
        // request that never starts.
        if (filePath.isNullOrEmpty()) return
        val file = File(filePath)
        getUI()?.showLoadingDialog(true)
        apiCallback(
            {
                val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                // The photo goes in a part named "file" under the file's own name; the device
                // identify travels as a separate form body.
                val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
                // When no ANDROID_ID is available, the literal "test" is sent as the identify
                // instead.
                val androidId = DeviceUtils.getAndroidId(App.context) ?: "test"
                val identify = RequestBody.create(MediaType.parse("multipart/form-data"), androidId)
                // Uses the upload service from ServiceFactory rather than the plain API service
                // used by the other requests.
                ServiceFactory.getUploadService(ApiService::class.java).updateUserPhoto(identify, body)
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.headImageSuccess(it)
            },
            onFinally = {
                getUI()?.dismissLoadingDialog()
            },
        )
    }
}
