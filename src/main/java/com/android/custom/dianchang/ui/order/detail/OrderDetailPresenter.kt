/*
 * Presenter that loads, confirms and counts orders for an IOrderDetailUI view, each request going
 * through apiCallback with a request lambda, a success lambda and an onError lambda. Every UI call
 * uses getUI() with a safe call, so results that arrive after the view is gone are dropped.
 */
package com.android.custom.dianchang.ui.order.detail

import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.util.DeviceUtils
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager

class OrderDetailPresenter : BasePresenter<IOrderDetailUI>() {

    fun getOrderDetail(orderId: Int) {
        getUI()?.let {
            // getOrderDetail dismisses this dialog on both success and error.
            it.showLoadingDialog(true)
        }
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).getOrderInfo(orderId)
        }, {
            getUI()?.let{ ui ->
                ui.dismissLoadingDialog()
                // A null response still dismisses the dialog but skips getData.
                it?.let {ui.getData(it)}
            }
        }, onError = {
            getUI()?.let {
                it.dismissLoadingDialog()
            }
        })

    }

    fun confirmOrder(orderId: Int) {
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).confirmOrder(orderId)
        }, {
            ToastUtils.toastShort("订单已确认")
            // Only success notifies the view, and the empty onError leaves failures silent.
            getUI()?.let{it.confirmOrderSuccess()}
        }, onError = {
        })
    }


    fun cornerMarkNum() {
        val token = UserManager.getInstance().token
        // Without a token, no request is sent and the view gets no callback.
        if (token == null || token.length ==0){
            return
        }
        DeviceUtils.getAndroidId(App.context)
        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).cornerMarkNum()
        }, {
            // Returns before any call to a destroyed view.
            if (isUIDestroyed())
                return@apiCallback
            getUI()?.cornerMarkNumSuc(it)
            getUI()?.dismissLoadingDialog()
        }, onError = {
            getUI()?.dismissLoadingDialog()

        })

    }


}
