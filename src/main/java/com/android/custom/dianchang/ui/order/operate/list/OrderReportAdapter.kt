/*
 * Binds each order report to a list row, showing its work content, report time and remark.
 */
package com.android.custom.dianchang.ui.order.operate.list

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.OrderReport
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderReportAdapter : BaseQuickAdapter<OrderReport, BaseViewHolder>(R.layout.item_order_report_list) {

    override fun convert(holder: BaseViewHolder, item: OrderReport) {
        // Values are set as they arrive; the adapter does no formatting of its own.
        holder.setText(R.id.tv_work_cont, item.workCont)
        holder.setText(R.id.tv_work_time, item.reportTime)
        holder.setText(R.id.tv_station_case, item.remark)
    }

}
