/*
 * Loads one page of orders of the type the attached view reports into that view's adapter. The
 * first page replaces the list and later pages are appended. Each outcome reports to
 * onRefreshCompleted and closes the loading dialog.
 */
package com.android.custom.dianchang.ui.order.sub

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.recycler.BaseRecyclerPresenter
import com.android.custom.dianchang.bean.Order
import com.android.custom.dianchang.util.Logger

class OrderPresenter : BaseRecyclerPresenter<Order, IOrderUI>() {
    override fun requestList(page: Int, pageSize: Int) {
        Logger.d("重新请求requestList")
        // On error, isNoMoreData gets a total of 0 and onRefreshCompleted is called with failure
        // flags for the same page.
        apiCallback(
            {
                // If no view is attached, getUI()?.type evaluates to null, and that null is passed
                // to the service call.
                ServiceFactory.getApiService(ApiService::class.java).getOrderInfos(getUI()?.type,page, pageSize)
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                val datas = it.items
                if (page == PAGE_FIRST) {
                    // PAGE_FIRST marks a fresh load, so setList drops the rows already shown and
                    // later pages do not duplicate them.
                    getUI().adapter?.setList(datas)
                } else {
                    getUI().adapter?.addData(datas)
                }
                onRefreshCompleted(page, true, isNoMoreData(true, it.total), false)
                getUI()?.dismissLoadingDialog()

            },
            onError = {
                Logger.d("返回onError")
                onRefreshCompleted(page, false, isNoMoreData(false, 0), true)
                getUI()?.dismissLoadingDialog()

            },
        )
    }
}
