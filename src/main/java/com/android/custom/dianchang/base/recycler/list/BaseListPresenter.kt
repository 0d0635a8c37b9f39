/*
 * Decides which empty-state view the list UI shows once a refresh finishes. Subclasses supply
 * requestList() to fetch data, and onRefreshCompleted is then expected to run with whether that
 * load failed. An empty list gets a load-error, no-data or network-error view, and a non-empty
 * list hides them all.
 */
package com.android.custom.dianchang.base.recycler.list

import com.android.custom.dianchang.App
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.util.NetworkUtils

/**
 * 列表展示基类
 */
abstract class BaseListPresenter<T, UI : IListUI<T>> : BasePresenter<UI>() {

    /**
     * 刷新完成
     * @param isLoadError 加载是否出错
     */
    fun onRefreshCompleted(isLoadError: Boolean) {
        if (isUIDestroyed()) return
        // The list counts as empty when the adapter is missing or has zero items.
        if (ui?.adapter == null || ui!!.adapter.itemCount <= 0) {
            /*
             * 列表为空时需要显示EmptyView
             */
            ui?.emptyViewManager?.run {
                hideAllEmptyView()
                if (needShowEmptyView()) {
                    if (isLoadError) {//加载错误时显示加载错误
                        showLoadErrorEmptyView()
                    } else {//加载数据为空时
                        // Connectivity is checked only for a load that did not fail, to tell a
                        // genuinely empty result from one where the device was offline.
                        if (NetworkUtils.isConnected(App.context)) {
                            //网络通，但数据为空
                            showNoDataEmptyView()
                        } else {
                            //网络未通
                            showNetworkErrorEmptyView()
                        }
                    }
                }
            }
        } else {
            /*
             * 有数据时不需要显示EmptyView
             */
            ui?.emptyViewManager?.hideAllEmptyView()
        }
    }

    /**
     * It is not open and always returns true, so an empty list always shows one empty view.
     */
    protected fun needShowEmptyView(): Boolean {
        return true
    }

    /**
     * 请求数据
     */
    abstract fun requestList()
}
