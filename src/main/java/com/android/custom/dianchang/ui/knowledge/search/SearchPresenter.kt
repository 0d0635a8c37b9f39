/*
 * Presenter that fetches and deletes saved search words through ApiService, passing each success
 * to the attached ISearchUI if one is still attached.
 */
package com.android.custom.dianchang.ui.knowledge.search

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.RxLifeScope
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter

class SearchPresenter : BasePresenter<ISearchUI>() {

    fun getHistoryKeyWord() {
        // Requests the saved words; on success the list goes to returnHistoryWords, and nothing is
        // sent when getUI() returns null.
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).getKeyWords(0)
        }, onResponse = {
            getUI()?.returnHistoryWords(it)
        }) {
            true
        }
        RxLifeScope().launch {
        }
    }


    fun deleteHistoryKeyWord() {
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).delKeyWord(0)
        }, onResponse = {
            getUI()?.deleteHistoryWordsSuccess()
        }) {
            true
        }
    }

}
