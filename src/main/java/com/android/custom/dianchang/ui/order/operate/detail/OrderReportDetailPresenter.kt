/*
 * Fetches a single order work report by id and pushes it to the view, showing a loading dialog
 * while the request runs.
 */
package com.android.custom.dianchang.ui.order.operate.detail

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter

class OrderReportDetailPresenter : BasePresenter<IReportDetailUI>() {

    fun getDetail(orderId: Long?) {
        // Each getUI() call is null-safe, so a detached view just skips the dialog and data steps.
        getUI()?.showLoadingDialog(true)
        apiCallback(
            { ServiceFactory.getApiService(ApiService::class.java).getOrderWorkReport(orderId) },
            { reportDetail ->
                getUI()?.getData(reportDetail)
            },
            onFinally = {
                getUI()?.dismissLoadingDialog()
                true
            })
    }
}
