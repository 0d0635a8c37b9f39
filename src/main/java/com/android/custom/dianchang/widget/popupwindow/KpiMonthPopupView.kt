package com.android.custom.dianchang.widget.popupwindow

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.ui.kpi.KpiTimeAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.core.AttachPopupView

/**
 * Attached popup listing the months "01" to "12" (the "MM" form of DateUtils.getCurrentMonth).
 * Tapping a row hands that month string to onTimeSelected.
 */
class KpiMonthPopupView(context: Context, val onTimeSelected: (String) -> Unit) : AttachPopupView(context),
      OnItemClickListener {
    override fun onCreate() {
        super.onCreate()
        val adapter = KpiTimeAdapter()
        val rv = findViewById<RecyclerView>(R.id.rv_time)
        rv.adapter = adapter
        val list = arrayListOf<String>()
        for (month in 1..12) {
            list.add(String.format("%02d", month))
        }
        adapter.setNewInstance(list)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = layoutManager
        adapter.setOnItemClickListener(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_kpi_time
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter holds only the month strings built in onCreate.
        onTimeSelected(adapter.getItem(position) as String)
    }
}
