/*
 * Drives paged list loading for a list UI. Pull-down and pull-up set a loading flag and a refresh
 * mode, then call the subclass requestList with a page and page size. The subclass must report
 * back through onRefreshCompleted. That call clears the flag and advances mNextPage only on
 * success. It then tells the UI which refresh finished and picks an empty view from the adapter
 * item count, the error flag and network state. Only one request runs at a time, because both
 * entry points refuse to start while mLoading is true.
 */
package com.android.custom.dianchang.base.recycler

import com.android.custom.dianchang.App
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.util.NetworkUtils

abstract class BaseRecyclerPresenter<T, UI : IRecyclerUI<T>> : BasePresenter<UI>() {
    /**
     * Records whether the last request was a pull-down or a pull-up, so a non-first page is
     * reported to the matching UI callback.
     */
    private var mRefreshMode: Int = 0
    /**
     * 第一页
     */
    protected val PAGE_FIRST = 1
    /**
     * 默认页大小
     */
    protected val PAGE_SIZE_DEFAULT = 10
    /**
     * 下一页页码
     */
    private var mNextPage: Int = PAGE_FIRST
    /**
     * Guards against overlapping requests, and only onRefreshCompleted clears it.
     */
    private var mLoading: Boolean = false
    protected var mNoMoreData: Boolean = false

    /**
     * 请求列表
     */
    fun requestList() {
        onPullDownToRefresh()
    }

    /**
     * 页面大小
     */
    protected open fun getPageSize(): Int = PAGE_SIZE_DEFAULT

    /**
     * 下拉刷新
     */
    fun onPullDownToRefresh() {
        // A pull-down during a running request starts nothing new. It only ends the UI refresh
        // indicator after the delay, if the handler and UI exist.
        if (mLoading) {
            if (null != mHandler) {
                mHandler.postDelayed({
                    if (null != this@BaseRecyclerPresenter.getUI()) {
                        this@BaseRecyclerPresenter.getUI()!!.onRefreshCompleted(true)
                    }
                }, TIME_MILLIS_OF_DELAY.toLong())
            }
            return
        }

        mLoading = true
        mRefreshMode = PULL_DOWN_TO_REFRESH
        requestList(PAGE_FIRST, getPageSize())
    }

    /**
     * 上拉加载
     */
    fun onPullUpToRefresh() {
        // A pull-up is ignored while a request runs or when no UI is attached.
        if (null == getUI() || mLoading) {
            return
        }
        mLoading = true
        mRefreshMode = PULL_UP_TO_REFRESH
        requestList(mNextPage, getPageSize())
    }

    /**
     * 子类需要调用此方法，通知请求结果回调
     *
     * @param page
     * @param isRequestSuccess //请求结果 true:成功 false:失败
     * @param isLoadError      // 是否加载过失败
     */
    fun onRefreshCompleted(
        page: Int,
        isRequestSuccess: Boolean,
        isNoMoreData: Boolean,
        isLoadError: Boolean
    ) {
        mNoMoreData = isNoMoreData
        // The flags are updated before the destroyed-UI check, so a late result still unblocks
        // later requests.
        mLoading = false

        if (isUIDestroyed()) {
            return
        }

        // Example: page 2 succeeding sets the next page to 3, while a failure keeps it at 2 so the
        // next pull-up retries page 2.
        mNextPage = if (isRequestSuccess) page + 1 else page

        // A first-page result ends both the refresh and the load-more indicators, whatever the
        // mode.
        if (page == PAGE_FIRST) {
            this.getUI()?.onRefreshCompleted(isRequestSuccess)
            this.getUI()?.onLoadMoreCompleted(isRequestSuccess, isNoMoreData)
        } else {
            when (mRefreshMode) {
                PULL_DOWN_TO_REFRESH -> this@BaseRecyclerPresenter.getUI()
                    ?.onRefreshCompleted(isRequestSuccess)
                PULL_UP_TO_REFRESH -> this@BaseRecyclerPresenter.getUI()
                    ?.onLoadMoreCompleted(isRequestSuccess, isNoMoreData)
            }
        }

        val adapter = getUI()?.getAdapter()

        // Any items hide all empty views. With none, the empty views are cleared first and then at
        // most one is shown.
        if (adapter != null && adapter.itemCount > 0) {
            this.getUI()!!.getEmptyViewManager()?.hideAllEmptyView()
        } else {
            this.getUI()!!.getEmptyViewManager()?.hideAllEmptyView()
            if (needShowEmptyView()) {
                if (isLoadError) {
                    this.getUI()!!.getEmptyViewManager()?.showLoadErrorEmptyView()
                } else {
                    // With no load error, an empty list shows the no-data view when the network is
                    // connected and the network-error view otherwise.
                    if (NetworkUtils.isConnected(App.context)) {
                        this.getUI()!!.getEmptyViewManager()?.showNoDataEmptyView()
                    } else {
                        this.getUI()!!.getEmptyViewManager()?.showNetworkErrorEmptyView()
                    }
                }
            }
        }
    }

    /**
     * 是否没有更多多数据了
     *
     * @param success 请求是否成功
     * @param total   总数（服务端返回）
     * @return true 没有更多的数据
     */
    protected fun isNoMoreData(success: Boolean, total: Int? = 0): Boolean {
        // A failed request never counts as the end of the data.
        if (!success) {
            return false
        }
        val totalCount = total ?: 0
        val adapter = getUI()!!.getAdapter()
        // Example: total 25 with 20 items gives false, while total 25 with 25 items gives true. A
        // null total is treated as 0, which gives true.
        return totalCount <= adapter?.itemCount ?: 0
    }

    /**
     * 请求列表
     *
     * @param page     页码
     * @param pageSize 分页大小
     */
    protected abstract fun requestList(page: Int, pageSize: Int)

    /**
     * 是否需要展示空白页面,默认为true 展示缺省页面
     * @return
     */
    protected fun needShowEmptyView(): Boolean = true

    companion object {
        /**
         * 下拉刷新
         */
        private val PULL_DOWN_TO_REFRESH = 1
        /**
         * 上拉加载
         */
        private val PULL_UP_TO_REFRESH = 2

        /**
         * Delay in ms before a refused pull-down ends the UI refresh indicator.
         */
        private val TIME_MILLIS_OF_DELAY = 400
    }
}
