/*
 * Checks the server for a newer app version and walks the user from a prompt to an installed APK.
 * checkUpdate fetches the version info and onCheckUpdateSuccess picks a forced or an optional
 * dialog. The dialog's button leads to requestAllPermission and then to downloadApk, whose
 * download listener reports progress to that same dialog. mData holds the last fetched info:
 * downloadApk and the failure retry read it instead of a parameter, so it must be set before any
 * dialog appears. Callbacks that come back from the network or a permission request first check
 * isUIExists before touching the activity.
 */
package com.android.custom.dianchang.update.manager

import android.Manifest
import android.app.Dialog

import androidx.appcompat.app.AppCompatActivity

import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.bean.UpdateAppBean
import com.android.custom.dianchang.update.dialog.ForceUpdateDialog
import com.android.custom.dianchang.update.dialog.UpdateDialog
import com.android.custom.dianchang.util.DialogHelper
import com.android.custom.dianchang.util.FileManager
import com.android.custom.dianchang.util.NetworkUtils
import com.android.custom.dianchang.util.PackageUtils
import com.android.custom.dianchang.util.PermissionManager
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager
import com.android.custom.dianchang.util.download.FileDownloadManager
import com.android.custom.dianchang.util.download.MarketManager

import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.ArrayList

import retrofit2.HttpException

/**
 * 更新管理类
 *
 */
class UpdateManager(private val activity: AppCompatActivity) {

    companion object {
        private const val TAG = "UpdateManager"
    }
    // 服务端获取的APP版本信息
    private var mData: UpdateAppBean? = null

    /**
     * Without a non-empty user token no request is made. Otherwise getVersionInfo runs through
     * apiCallback, and both the response handler and the error handler do nothing once the
     * activity is gone.
     */
    fun checkUpdate() {
        if (UserManager.getInstance().token.isNullOrEmpty()) {
            return
        }
        apiCallback(
            request = { ServiceFactory.getApiService(ApiService::class.java).getVersionInfo() },
            onResponse = { data ->
                if (isUIExists()) {
                    // A null body is handled the same way as a failed request.
                    data?.let {
                        onCheckUpdateSuccess(it)
                    } ?: onCheckUpdateError()
                }
            },
            onError = {
                if (isUIExists()) {
                    onCheckUpdateError()
                }
            }
        )
    }

    /**
     * Returns false once the activity is finishing or destroyed, so late callbacks never try to
     * show dialogs on a window that is going away.
     */
    private fun isUIExists(): Boolean {
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        return true
    }

    private fun onCheckUpdateError() {

    }

    /**
     * Stores the info in mData first, because the download and the retry path read mData. If
     * hasNewVersion is false, no dialog is shown at all.
     */
    private fun onCheckUpdateSuccess(info: UpdateAppBean?) {
        info?.let {
            mData = info
            if (it.hasNewVersion(activity)) {
                if (it.isForceUpdate()) {
                    showForceUpdateDialog(mData)
                } else {
                    showUpdateDialog(mData)
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its single button, which starts the permission check and
     * then the download, is the only way forward. Its version text gets a "v" prefix, for example
     * verAlias "2.1" shows as "v2.1", while the optional dialog shows the alias without a prefix.
     */
    private fun showForceUpdateDialog(info: UpdateAppBean?) {
        val forceUpdateDialog = ForceUpdateDialog(activity)
        forceUpdateDialog.setMessage(info?.verDesc)
        forceUpdateDialog.setNewVersion("v${info?.verAlias}")
        forceUpdateDialog.setCancelable(false)
        forceUpdateDialog.setOnButtonClickListener(object :
            ForceUpdateDialog.OnButtonClickListener {
            override fun onButtonClick(dialog: Dialog) {
                requestAllPermission(forceUpdateDialog)
            }
        })
        DialogHelper.showDialog(activity, forceUpdateDialog)
    }

    /**
     * The dialog is not cancelable either, so the cancel button, which dismisses it through
     * DialogHelper, is the only way to skip the update. The commit button starts the same
     * permission and download path as the forced dialog.
     */
    private fun showUpdateDialog(info: UpdateAppBean?) {
        val updateDialog = UpdateDialog(activity)
        updateDialog.setMessage(info?.verDesc)
        updateDialog.setNewVersion("${info?.verAlias}")
        updateDialog.setCancelable(false)
        updateDialog.setOnButtonClickListener(object : UpdateDialog.OnButtonClickListener {
            override fun onCancelButtonClick(dialog: Dialog) {
                DialogHelper.dismissDialog(activity, dialog)
            }

            override fun onCommitButtonClick(dialog: Dialog) {
                requestAllPermission(updateDialog)
            }
        })
        DialogHelper.showDialog(activity, updateDialog)
    }

    /**
     * The download waits until both storage permissions are granted. Permissions that are already
     * granted skip the request; otherwise only the denied ones are requested.
     */
    private fun requestAllPermission(dialog: Dialog) {
        val permissions: ArrayList<String> = arrayListOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        PermissionManager.checkAllPermission(activity, permissions) { deniedList, hasAllGranted ->
            if (isUIExists()) {
                if (!hasAllGranted) {
                    // The inner hasAllGranted shadows the outer one and reflects the result of
                    // this request.
                    PermissionManager.requestPermission(activity, deniedList) { requestCode, hasAllGranted ->
                        if (isUIExists()) {
                            if (hasAllGranted) {
                                downloadApk(dialog)
                            } else {
                                showGoToSettingsDialog()
                            }
                        }
                    }
                } else {
                    downloadApk(dialog)
                }
            }
        }
    }

    private fun showGoToSettingsDialog() {

    }

    /**
     * Nothing happens when mData or its verUrl is null. When there is no network, a toast is shown
     * and the method returns before the dialog switches into its downloading state.
     */
    private fun downloadApk(dialog: Dialog) {
        mData?.let {
            it.verUrl?.let { url ->
                if (!NetworkUtils.isConnected(App.context)) {
                    ToastUtils.toastShort(R.string.text_no_network)
                    return
                }
                // The two dialog classes are checked one by one. Any other Dialog passed in skips
                // the state switch.
                when (dialog) {
                    is UpdateDialog -> {
                        dialog.startDownloadApk()
                    }
                    is ForceUpdateDialog -> {
                        dialog.startDownloadApk()
                    }
                }
                val apkDir = FileManager.getInstance().apkSaveDir
                // The name joins the package name and the version name with no separator, for
                // example "com.example" and "1.0" give "com.example1.0.apk".
                val apkName = "${PackageUtils.getPackageName(activity)}" +
                        "${PackageUtils.getVersionName(activity)}" + ".apk"
                apkDir.run {
                    // The download only starts when the save directory already exists.
                    if (exists()) {
                        FileDownloadManager.downloadFileFromUrl(
                            url,
                            this.absolutePath,
                            apkName,
                            object : FileDownloadManager.OnDownloadListener {
                                // The dialog is dismissed before the installer opens. For a forced
                                // update the activity is then finished, so the outdated app does
                                // not stay usable.
                                override fun onDownloadSuccess(file: File) {
                                    activity.runOnUiThread {
                                        DialogHelper.dismissDialog(activity, dialog)
                                        MarketManager.installApk(activity, file.absolutePath)
                                        if (dialog is ForceUpdateDialog) {
                                            activity.finish()
                                        }
                                    }
                                }

                                // Progress goes through runOnUiThread, so the dialog is only
                                // changed on the main thread, whichever thread the downloader
                                // reports from.
                                override fun onDownloading(progress: Int) {
                                    activity.runOnUiThread {
                                        when (dialog) {
                                            is UpdateDialog -> {
                                                dialog.setUpdateProgress(progress)
                                            }
                                            is ForceUpdateDialog -> {
                                                dialog.setUpdateProgress(progress)
                                            }
                                        }
                                    }
                                }

                                // The dialog is dismissed only if it is still showing. A forced
                                // update then gets a fresh dialog built from mData, while an
                                // optional update just ends.
                                override fun onDownloadFailed(e: Exception) {
                                    activity.runOnUiThread {
                                        showExceptionInfo(e)
                                        if (dialog.isShowing) {
                                            dialog.dismiss()
                                        }
                                        // a forced update offers its button again, to retry
                                        if (dialog is ForceUpdateDialog) {
                                            showForceUpdateDialog(mData)
                                        }
                                    }
                                }
                            })
                    }
                }

            }
        }
    }

    /**
     * Connectivity is checked first, so while offline every exception shows the no-network
     * message. Online, ConnectException and HttpException share the server-retry message,
     * SocketTimeoutException gets the timeout message, and everything else gets the default
     * message.
     */
    private fun showExceptionInfo(t: Exception) {
        if (!NetworkUtils.isConnected(App.context)) {
            ToastUtils.toastShort(R.string.text_no_network)
        } else {
            when (t) {
                is ConnectException -> {
                    ToastUtils.toastShort(R.string.error_server_retry)
                }
                is SocketTimeoutException -> {
                    ToastUtils.toastShort(R.string.error_connect_timeout)
                }
                is NullPointerException -> {
                    ToastUtils.toastShort(R.string.error_default)
                }
                is HttpException -> {
                    ToastUtils.toastShort(R.string.error_server_retry)
                }
                else -> {
                    ToastUtils.toastShort(R.string.error_default)
                }
            }
        }
    }


}
