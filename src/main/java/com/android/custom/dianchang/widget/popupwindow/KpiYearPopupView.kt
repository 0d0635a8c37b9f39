/*
 * Shows a popup that lists the current year and the two years before it, and passes the tapped
 * year to the caller. The list is built in onCreate, and the same callback is registered on the
 * adapter there. If the calendar year is Y, the rows read Y, Y-1 and Y-2 in that order. The
 * popup's content comes from popup_kpi_time, which must contain a RecyclerView with id rv_time.
 */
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

import java.util.Calendar

/**
 * Attached popup listing the current year and the two before it. Tapping a row hands that year
 * string to onTimeSelected.
 */
class KpiYearPopupView(context: Context, val onTimeSelected: (String) -> Unit) : AttachPopupView(context),
      OnItemClickListener {
    override fun onCreate() {
        super.onCreate()
        val adapter = KpiTimeAdapter()
        val rv = findViewById<RecyclerView>(R.id.rv_time)
        rv.adapter = adapter
        val list = arrayListOf<String>()
        // Each row is stored as a plain year string, so the click handler can cast the item
        // straight to String.
        list.add(Calendar.getInstance()[Calendar.YEAR].toString())
        list.add((Calendar.getInstance()[Calendar.YEAR] - 1).toString())
        list.add((Calendar.getInstance()[Calendar.YEAR] - 2).toString())
        adapter.setNewInstance(list)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = layoutManager
        adapter.setOnItemClickListener(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_kpi_time
    }

    /**
     * The position indexes the list set in onCreate, so position 0 is always the current year.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        onTimeSelected(adapter.getItem(position) as String)
    }
}
