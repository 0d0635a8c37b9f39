/*
 * Contract for showing network-error, load-error or no-data placeholders in one container, or
 * hiding them all.
 */
package com.valronia.core.emptyview

import android.view.ViewGroup

interface IEmptyViewManager {
    val emptyView: ViewGroup
    val isErrorViewShowing: Boolean
    fun showNetworkErrorEmptyView()
    fun showLoadErrorEmptyView()
    fun showNoDataEmptyView()
    fun hideAllEmptyView()
}
