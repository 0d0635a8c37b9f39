/*
 * Fetches one page of KPI ranking entries for a given year and month, sorted by a field and
 * direction the caller picks. The result goes to the attached view's refresh callbacks or
 * load-more callbacks, chosen by isRefresh. The loading dialog is shown and dismissed only when
 * isShowLoading is set.
 */
package com.android.custom.dianchang.ui.kpi

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter

class KpiPresenter : BasePresenter<IKpiUI>() {

    /**
     * 排行榜
     */
    fun requestList(year: String, month: String, page: String, isRefresh: Boolean, sort: String, sortType: String, isShowLoading:Boolean) {
        val map = HashMap<String, String>().apply {
            put("year", year)
            put("month", month)
            put("pageNum", page)
            // The page size is fixed at 20 here, so the caller passes only the page number, as a
            // string.
            put("pageSize", "20")
            put("sort", sort)
            put("sortType", sortType)
        }
        if(isShowLoading){
            getUI()?.showLoadingDialog(true)
        }
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).getKPIRanks(map)
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                if (isRefresh) {
                    // On a refresh, the sort and sortType used for the request are passed back
                    // along with the data.
                    getUI()?.kpilistRefreshSuc(it, sort, sortType)
                } else {
                    getUI()?.kpilistLoadSuc(it)
                }
                if(isShowLoading) {
                    getUI()?.dismissLoadingDialog()
                }
            },
            onError = {
                if (isRefresh) {
                    getUI()?.kpilistRefreshFail()
                } else {
                    getUI()?.kpilistLoadFail()
                }
                if(isShowLoading) {
                    getUI()?.dismissLoadingDialog()
                }
            }
        )
    }
}
