/*
 * Attached popup that inflates layout_email_chose_pop and forwards taps on its rows to the
 * listener: tv_email_set calls onFirstClick, tv_email_write calls onSecondClick and tv_email_sent
 * calls onThirdClick.
 */
package com.android.custom.dianchang.widget.popupwindow

import android.content.Context
import android.widget.TextView

import com.android.custom.dianchang.R
import com.lxj.xpopup.core.AttachPopupView

/**
 * Mail menu popup: set the mailbox, write a mail, open the sent list.
 */
class EmailChosePopupView(context: Context, val listener: OnViewClickListener) : AttachPopupView(context) {

    interface OnViewClickListener {
        fun onFirstClick()
        fun onSecondClick()
        fun onThirdClick()
    }

    override fun onCreate() {
        super.onCreate()
        // Each lookup is nullable, so a row missing from the layout is skipped instead of
        // throwing.
        findViewById<TextView?>(R.id.tv_email_set)?.setOnClickListener { listener.onFirstClick() }
        findViewById<TextView?>(R.id.tv_email_write)?.setOnClickListener { listener.onSecondClick() }
        findViewById<TextView?>(R.id.tv_email_sent)?.setOnClickListener { listener.onThirdClick() }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_email_chose_pop
    }
}
