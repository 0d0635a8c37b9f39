/*
 * Fetches one knowledge detail for KnowLedgeBackDetailActivity. getMiddleGround shows a loading
 * dialog and calls getKnowledgeBaseDetail through apiCallback. The dialog is dismissed on both
 * response and error, but only a response passes the Knowledge on to getDataSuc.
 */
package com.android.custom.dianchang.ui.knowledge.backdetail

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.bean.Knowledge

class KnowLedgeBackPresenter : BasePresenter<IKnowLedgeBackDetailUI>() {
    fun getMiddleGround(id:String){
        getUI()?.showLoadingDialog(true)

        apiCallback(
            request = {
                ServiceFactory.getApiService(ApiService::class.java).getKnowledgeBaseDetail(id)
            },
            onResponse = { it: Knowledge ->
                getUI()?.dismissLoadingDialog()
                getUI()?.getDataSuc(it)
            },
            onError = {
                getUI()?.dismissLoadingDialog()
            }
        )
    }

}
