/*
 * Loads knowledge entries page by page into the UI's adapter and fetches the knowledge types.
 * requestList filters by the UI's kindId and searchWord and reports to onRefreshCompleted whether
 * more pages remain, judged from the returned total. getKnowledgeTypes sends the device's Android
 * ID, or "test" when none is found, and hands the result to the UI.
 */
package com.android.custom.dianchang.ui.knowledge

import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.recycler.BaseRecyclerPresenter
import com.android.custom.dianchang.bean.Knowledge
import com.android.custom.dianchang.util.DeviceUtils

class KnowLedgePresenter : BaseRecyclerPresenter<Knowledge, IKnowLedgeUI>() {


    override fun requestList(page: Int, pageSize: Int) {
        apiCallback(
            //请求接口
            { ServiceFactory.getApiService(ApiService::class.java).getKnowledgeBase(ui?.kindId, page, pageSize, ui?.searchWord) },
            { result ->
                if (isUIDestroyed()) return@apiCallback

                val list = result.items
                // The first page replaces the adapter's items so a refresh drops stale entries;
                // any other page is appended.
                if (page == PAGE_FIRST) {
                    ui!!.adapter?.setList(list)
                } else ui!!.adapter?.addData(list)

                // Success flag true and error flag false; the error callback passes the opposite,
                // with a total of 0.
                onRefreshCompleted(page, true, isNoMoreData(true, result.total), false)
                ui?.dismissLoadingDialog()
            },
            onError = { err ->
                onRefreshCompleted(page, false, isNoMoreData(false, 0), true)

                ui?.dismissLoadingDialog()
            }
        )
    }

    fun getKnowledgeTypes() {
        var params = HashMap<String, String>()
        val identify = DeviceUtils.getAndroidId(App.context) ?: "test"
        params["identify"] = identify

        // The dialog shown here is dismissed in both the success and the error callback.
        ui?.showLoadingDialog(true)
        apiCallback(
            { ServiceFactory.getApiService(ApiService::class.java).getKnowledgeTypes(params) },
            {
                ui?.getKnowledgeTypesSuccess(it)
                ui?.dismissLoadingDialog()
            },
            onError = { err ->
                ui?.dismissLoadingDialog()
            }
        )
    }
}
