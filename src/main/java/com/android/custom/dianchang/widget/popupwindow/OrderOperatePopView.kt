/*
 * Shows an attached popup with two actions and reports which one was tapped through clickIndex as
 * a number.
 */
package com.android.custom.dianchang.widget.popupwindow

import android.content.Context
import android.widget.TextView

import com.android.custom.dianchang.R
import com.lxj.xpopup.core.AttachPopupView

class OrderOperatePopView(context: Context, val clickIndex: (Int) -> Unit) : AttachPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // With a safe call, a layout that lacks one of these views leaves that action unwired
        // instead of crashing; report sends 0 and close sends 1.
        findViewById<TextView?>(R.id.tv_report)?.run {
            this.setOnClickListener {
                clickIndex(0)
            }
        }
        findViewById<TextView?>(R.id.tv_close)?.run {
            this.setOnClickListener {
                clickIndex(1)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_order_operate_pop
    }
}
