/*
 * Carries the page position that OrderActivity's order pager switches to.
 */
package com.android.custom.dianchang.ui.order

class OrderRefreshEvent(val pageType: Int) {
    companion object {
        fun create(pageType: Int): OrderRefreshEvent {
            return OrderRefreshEvent(pageType)
        }
    }
}
