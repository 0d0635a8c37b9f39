/*
 * Fetches one entry by id through ApiService.getMiddleGround, with a loading dialog shown for the
 * length of the request. Both outcomes dismiss the dialog, but only a response reaches getDataSuc,
 * so on error the screen stays unfilled. Every UI call is skipped while getUI() is null.
 */
package com.android.custom.dianchang.ui.knowledge.minedetail

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter

class KnowLedgeMineDetailPresenter : BasePresenter<IKnowLedgeMineDetailUI>() {

    fun getMiddleGround(id: String) {
        getUI()?.showLoadingDialog(true)
        apiCallback(
            request = {
                ServiceFactory.getApiService(ApiService::class.java).getMiddleGround(id)
            },
            onResponse = {
                getUI()?.dismissLoadingDialog()
                getUI()?.getDataSuc(it)
            },
            onError = {
                getUI()?.dismissLoadingDialog()
            })
    }
}
