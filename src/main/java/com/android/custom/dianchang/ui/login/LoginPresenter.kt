/*
 * Chains two requests: the login call returns a token string, which is saved if non-empty, and
 * then the user-info request runs. Saving the returned user triggers loginSuccess on the UI.
 */
package com.android.custom.dianchang.ui.login

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.util.UserManager

class LoginPresenter : BasePresenter<ILoginUI>() {
    fun login(account: String, password: String) {
        // This dialog is dismissed in the login request's onFinally, not after the user-info
        // request.
        getUI()?.showLoadingDialog(true)
        apiCallback({
            ServiceFactory.getLoginService(ApiService::class.java).login(account, password)
        }, { response ->
            if (response != null) {
                // A null response skips the user-info step entirely, while an empty string still
                // fetches the user info without saving a token.
                if (response.isNotEmpty()) {
                    UserManager.getInstance().saveToken(response)
                }
                getUserInfo()
            }
        }, onFinally = {
            getUI()?.dismissLoadingDialog()
            true
        })
    }

    /**
     * Called only from login's success callback, so it runs with whatever token login just saved.
     */
    private fun getUserInfo() {
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).getUserInfo()
        }, { response ->
            if (response != null) {
                UserManager.getInstance().saveUser(response)
                getUI()?.loginSuccess()
            }
        }, onFinally = {
            true
        })
    }
}
