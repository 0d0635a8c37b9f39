/*
 * Drives agent registration: regist sends every form field to the API service through apiCallback
 * and routes the outcome to the attached UI's success or failure callback. checkPhone validates a
 * mobile number locally, showing a toast and returning false at the first rule it breaks. Every UI
 * call uses getUI()?, so nothing reaches the UI when getUI() returns null.
 */
package com.android.custom.dianchang.ui.agent

import android.text.TextUtils
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.util.ToastUtils

class IAgentRegistPresenter :BasePresenter<IAgentRegistUI>(){

    /**
     * validity is the only nullable field and is passed through unchanged.
     */
    fun regist(akmid: String, validity: String?, address: String, companyAddress: String, companyName: String,
               uses: String, belongingName: String, belongingMobile: String, installersName: String,
               installersMobile: String, location: String, url: String) {
        // The dialog is shown before the request and closed in onFinally rather than in each
        // branch.
        getUI()?.showLoadingDialog(true)
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).agentRegist(akmid, validity, address, companyAddress, companyName,
                uses, belongingName, belongingMobile, installersName, installersMobile, location, url)
        }, {
            // The success value goes straight to registSuccess, which IAgentRegistUI declares as a
            // String.
            getUI()?.registSuccess(it)
        }, onError = {
            getUI()?.registFail(it.message)
        }, onFinally = {
            getUI()?.dismissLoadingDialog()
            true
        })
    }

    //验证手机号码的合法性
    fun checkPhone(phone: String): Boolean {
        // Eleven digits starting with "1" pass, e.g. "13800138000"; "1380013800" fails.
        when {
            // Empty input is tested first so it gets its own prompt instead of the format message.
            0 == phone.length -> {
                ToastUtils.toastShort("请输入手机号")
                return false
            }
            // An eleven-character value containing a letter, such as "1380013800a", fails here.
            phone.length != 11 || !TextUtils.isDigitsOnly(phone) -> {
                ToastUtils.toastShort("手机号格式不对")
                return false
            }
            // This is reached only with exactly eleven digits; "23800138000" fails here with the
            // same message as the format check.
            !phone.startsWith("1") -> {
                ToastUtils.toastShort("手机号格式不对")
                return false
            }
            else -> {
                return true
            }
        }
    }
}
