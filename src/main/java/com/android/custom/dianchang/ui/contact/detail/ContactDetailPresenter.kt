/*
 * Fetches one contact's details by id and passes the result, which may be null, to the UI unless
 * the UI is destroyed. On error the UI gets no failure callback; only the loading dialog is
 * dismissed.
 */
package com.android.custom.dianchang.ui.contact.detail

import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.bean.ContactDetail

class ContactDetailPresenter : BasePresenter<IContactDetailUI>() {

    fun getContact(id: String){
        val map = HashMap<String, String>()
        map["id"] = id
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).getContact(map)
        }, { detail: ContactDetail? ->
            if (isUIDestroyed()) return@apiCallback
            ui?.getContactDetailSuc(detail)
            ui?.dismissLoadingDialog()
        }, onError = {
            ui?.dismissLoadingDialog()
        })
    }
}
