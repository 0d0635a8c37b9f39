/*
 * Binds each Order to an item_order_list row, showing its power name, station case and intoTime
 * formatted as a date through DateUtils. The status label and its color come from the
 * constructor's type rather than from the order, so every row of one adapter shows the same
 * status.
 */
package com.android.custom.dianchang.ui.order.sub

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.Order
import com.android.custom.dianchang.ui.order.OrderConstant
import com.android.custom.dianchang.util.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SubOrderAdapter(val type: Int?) :
    BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order_list) {
    override fun convert(holder: BaseViewHolder, item: Order) {
        holder.setText(R.id.tv_station_name, item.powerName);
        holder.setText(R.id.tv_station_case, item.stationCase);
        holder.setText(
            R.id.tv_time,
            DateUtils.getTimeStr(DateUtils.YYYY_MM_DD, item.intoTime)
        );
//        1代表进行中，5代表等待确认，2代表已完成
        when(type){
            OrderConstant.status_order_ing -> {
                holder.setText(R.id.tv_status, "进行中");
                holder.setTextColor(R.id.tv_status, context.resources.getColor(R.color.primaryColor));
            }

            OrderConstant.status_order_wait_confirm -> {
                holder.setText(R.id.tv_status, "等待确认");
                holder.setTextColor(R.id.tv_status, context.resources.getColor(R.color.color_E58E33));
            }

            OrderConstant.status_order_finish -> {
                holder.setText(R.id.tv_status, "已完成");
                holder.setTextColor(R.id.tv_status, context.resources.getColor(R.color.color_99999));
            }
        }
    }
}
