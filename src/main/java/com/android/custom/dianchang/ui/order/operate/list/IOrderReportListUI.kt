/*
 * Recycler list contract for OrderReport items that also exposes the current order id.
 */
package com.android.custom.dianchang.ui.order.operate.list

import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.OrderReport

interface IOrderReportListUI: IRecyclerUI<OrderReport> {
    /**
     * Nullable, so callers must handle the case where no order id is available.
     */
    fun getOrderId(): Int?
}
