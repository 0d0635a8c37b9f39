/*
 * Requests the contact list for a search string and reports the outcome to the IContactUI. Success
 * is delivered only while the UI still exists, because ContactFragment's callback reads its view.
 * Failure calls contactListRefreshFail, so the refresh animation stops either way, and both paths
 * dismiss the loading dialog.
 */
package com.android.custom.dianchang.ui.contact

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.bean.ContactOut

class ContactPresenter : BasePresenter<IContactUI>(){
    fun requestList(search: String){
        val map = HashMap<String, String>()
        map["search"] = search
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).getContacts(map)
        }, { data: ArrayList<ContactOut> ->
            if (isUIDestroyed()) return@apiCallback
            ui?.contactListRefreshSuc(data)
            ui?.dismissLoadingDialog()
        }, onError = {
            ui?.contactListRefreshFail()
            ui?.dismissLoadingDialog()
        })
    }
}
