/*
 * Loads one page of an order's work reports and applies it to the list view. The first page
 * replaces the rows and any later page is appended after them.
 */
package com.android.custom.dianchang.ui.order.operate.list

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.recycler.BaseRecyclerPresenter
import com.android.custom.dianchang.bean.OrderReport

class OrderReportPresenter : BaseRecyclerPresenter<OrderReport, IOrderReportListUI>() {

    override fun requestList(page: Int, pageSize: Int) {
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java)
                    .getOrderWorkReports(getUI()?.getOrderId(), page, pageSize)
            },
            { data ->
                if (isUIDestroyed()) return@apiCallback
                val items = data.items
                if (page == PAGE_FIRST) {
                    getUI().getAdapter()?.setList(items)
                } else {
                    getUI().getAdapter()?.addData(items)
                }
                // Passes the server total so the base presenter can decide whether more pages
                // remain; the last flag is false here and true on error.
                onRefreshCompleted(page, true, isNoMoreData(true, data.total), false)
                getUI()?.dismissLoadingDialog()
            },
            onError = { _ ->
                onRefreshCompleted(page, false, isNoMoreData(false, 0), true)
                getUI()?.dismissLoadingDialog()
            })
    }
}
