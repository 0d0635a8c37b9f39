/*
 * View callbacks for order detail: they deliver the order, confirm it, and update a corner-mark
 * count.
 */
package com.android.custom.dianchang.ui.order.detail

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.Order

interface IOrderDetailUI : IUI {
    fun getData(order: Order)
    fun confirmOrderSuccess()
    fun cornerMarkNumSuc(cornerMarkNum: Int)
}
