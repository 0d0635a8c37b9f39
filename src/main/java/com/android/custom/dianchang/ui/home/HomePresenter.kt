/*
 * Each method issues one request through apiCallback: the first lambda builds the ApiService call
 * and the result goes to the matching IHomeUI callback. requestList and getAgentRule report both
 * outcomes; confirmOrderNum, getMessageCount and cornerMarkNum pass no onError, so a failed
 * request calls nothing on the UI. The methods share no state besides the attached UI and can be
 * called in any order.
 */
package com.android.custom.dianchang.ui.home

import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.util.DeviceUtils
import com.android.custom.dianchang.util.UserManager

/**
 * 首页: banners and notices, the agent rule and the three badge counts. Every result is dropped
 * once the fragment's view is gone.
 */
class HomePresenter : BasePresenter<IHomeUI>() {

    /** 轮播图与未读通知 */
    fun requestList() {
        apiCallback(
            {
                // When getAndroidId returns null, the literal "test" is sent as the device id.
                ServiceFactory.getApiService(ApiService::class.java)
                    .getBannerInfos(DeviceUtils.getAndroidId(App.context) ?: "test")
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.getHomeInfoSuc(it)
            },
            onError = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.getHomeInfoFail()
            },
        )
    }

    /** 娟牛人规则: whether the agent tile shows */
    fun getAgentRule() {
        // The response is compared with true, so a false or null result both reach getAgentRuleSuc
        // as false.
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).getAgentRule()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.getAgentRuleSuc(it == true)
            },
            onError = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.getAgentRuleFial()
            },
        )
    }

    /** 待确认工单数 */
    fun confirmOrderNum() {
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).confirmOrderNum()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.confirmOrderNumSuc(it)
            },
        )
    }

    /** 未读消息数 */
    fun getMessageCount() {
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).getUnReadMessageCount()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.hasNewMessageNumSuc(it)
            },
        )
    }

    /** 应用角标数 */
    fun cornerMarkNum() {
        val token = UserManager.getInstance().token
        // A missing or empty token skips the request, so cornerMarkNumSuc is not called at all.
        if (token.isNullOrEmpty()) return
        apiCallback(
            {
                ServiceFactory.getApiService(ApiService::class.java).cornerMarkNum()
            },
            onResponse = {
                if (isUIDestroyed) return@apiCallback
                getUI()?.cornerMarkNumSuc(it)
            },
        )
    }
}
