/*
 * Order status codes for the three order tabs, plus two string keys.
 */
package com.android.custom.dianchang.ui.order

object OrderConstant {
    const val status_order = "status_order"
    const val status_order_wait_confirm = 5 // 待确认
    const val status_order_ing = 1 //进行中
    const val status_order_finish = 2 //已完成

    const val order_id = "order_id"
}
