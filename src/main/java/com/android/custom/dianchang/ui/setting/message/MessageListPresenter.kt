/*
 * Loads a paged list of messages and fetches a badge count for the signed-in user. requestList
 * opens a loading dialog and then fills the view's adapter, replacing rows on the first page and
 * appending on later ones. It reports success or failure to the recycler base through
 * onRefreshCompleted. cornerMarkNum hands the fetched count to the view through cornerMarkNumSuc.
 */
package com.android.custom.dianchang.ui.setting.message

import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.recycler.BaseRecyclerPresenter
import com.android.custom.dianchang.bean.MessageBean
import com.android.custom.dianchang.util.DeviceUtils
import com.android.custom.dianchang.util.UserManager

class MessageListPresenter : BaseRecyclerPresenter<MessageBean, IMessageUI>() {

    override fun requestList(page: Int, pageSize: Int) {
        // The dialog opens on every page request, not only the first one; both callbacks below
        // close it.
        getUI()?.showLoadingDialog(true)
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).getMessages(page, pageSize)
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                val datas = it.items
                if (page == PAGE_FIRST) {
                    // The first page replaces the current rows, and any other page is appended
                    // with addData.
                    getUI().adapter?.setList(datas)
                } else {
                    getUI().adapter?.addData(datas)
                }
                onRefreshCompleted(page, true, isNoMoreData(true, it.total), false)
                getUI()?.dismissLoadingDialog()

            },
            onError = {
                onRefreshCompleted(page, false, isNoMoreData(false, 0), true)
                getUI()?.dismissLoadingDialog()

            },
        )
    }

    fun cornerMarkNum() {
        val token = UserManager.getInstance().token
        // With a null or empty token, the method returns before any request is made.
        if (token.isNullOrEmpty()) return
        DeviceUtils.getAndroidId(App.context)
        // This request never opens a dialog itself, yet it calls dismissLoadingDialog on both
        // success and error.
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).cornerMarkNum()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.cornerMarkNumSuc(it)
                getUI()?.dismissLoadingDialog()
            },
            onError = {
                getUI()?.dismissLoadingDialog()
            },
        )
    }
}
