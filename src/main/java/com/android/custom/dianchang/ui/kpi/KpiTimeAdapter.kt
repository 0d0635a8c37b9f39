/*
 * Binds each string in the list to the tv_item text view of an item_kpi_time row.
 */
package com.android.custom.dianchang.ui.kpi

import com.android.custom.dianchang.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KpiTimeAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kpi_time) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_item, item)
    }

}
