/*
 * View contract through which the detail presenter hands one loaded report to the screen.
 */
package com.android.custom.dianchang.ui.order.operate.detail

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.OrderReport

interface IReportDetailUI : IUI {
    fun getData(report: OrderReport)
}
