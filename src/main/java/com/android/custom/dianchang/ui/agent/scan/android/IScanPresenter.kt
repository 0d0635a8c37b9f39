/*
 * Checks a scanned agent URL through the API and reports the result to the attached IScanUI. A
 * loading dialog is shown while the request runs.
 */
package com.android.custom.dianchang.ui.agent.scan.android

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.bean.BeanAgent

class IScanPresenter :BasePresenter<IScanUI>(){

    /**
     * getUI() is called with a safe call every time, so each UI step is skipped if it returns
     * null.
     */
    fun checkAgentUrl(url:String){
        getUI()?.showLoadingDialog(true)
        apiCallback({
            // The same url is passed back in vailSuc, so the view receives both the parsed agent
            // and the URL it came from.
            ServiceFactory.getApiService(ApiService::class.java).checkAgentUrl(url)
        },{ it: BeanAgent ->
            getUI()?.vailSuc(it, url)
            // Each branch dismisses the dialog itself, since no onFinally is passed.
            getUI()?.dismissLoadingDialog()
        }, onError = {
            getUI()?.vailFail(it.message)
            getUI()?.dismissLoadingDialog()
        })
    }

}
