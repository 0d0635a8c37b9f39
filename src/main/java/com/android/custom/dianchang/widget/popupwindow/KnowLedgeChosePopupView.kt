/*
 * Attached popup that inflates layout_knowledge_chose_pop. Its two rows, tv_mine_list and
 * tv_publish, call onFirstClick and onSecondClick on the listener given at construction.
 */
package com.android.custom.dianchang.widget.popupwindow

import android.content.Context
import android.widget.TextView

import com.android.custom.dianchang.R
import com.lxj.xpopup.core.AttachPopupView

/**
 * Knowledge action popup: the first row opens my published entries, the second the publish screen.
 */
class KnowLedgeChosePopupView(context: Context, private val listener: OnViewClickListener) : AttachPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // A row absent from the layout yields null, and the safe call then sets no listener on it.
        findViewById<TextView?>(R.id.tv_mine_list)?.setOnClickListener {
            listener.onFirstClick()
        }
        findViewById<TextView?>(R.id.tv_publish)?.setOnClickListener {
            listener.onSecondClick()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_knowledge_chose_pop
    }

    interface OnViewClickListener {
        fun onFirstClick()
        fun onSecondClick()
    }
}
