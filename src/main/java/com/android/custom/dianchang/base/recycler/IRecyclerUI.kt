package com.android.custom.dianchang.base.recycler

import com.android.custom.dianchang.base.recycler.list.IListUI

/**
 * onLoadMoreCompleted defaults to doing nothing, so lists without load-more need only implement
 * onRefreshCompleted.
 */
interface IRecyclerUI<T> : IListUI<T> {
    /**
     * 下拉刷新完成
     *
     * @param success
     */
    fun onRefreshCompleted(
        success: Boolean
    )

    /**
     * 加载更多完成
     *
     * @param success   请求是否成功
     * @param noMoreData 是否没有更多数据了
     */
    fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {}

    companion object {
        const val LOAD_MORE_DELAY = 300
    }
}
