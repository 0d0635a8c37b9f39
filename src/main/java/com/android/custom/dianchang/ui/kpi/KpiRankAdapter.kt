/*
 * Binds KPI ranking rows showing rank, user name, order count and score, and for the top three
 * ranks it replaces the number with a medal image.
 */
package com.android.custom.dianchang.ui.kpi

import android.widget.TextView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.KpiRank
import com.android.custom.dianchang.util.Logger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 排行
 */
class KpiRankAdapter : BaseQuickAdapter<KpiRank, BaseViewHolder>(R.layout.item_kpi_rank, null), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: KpiRank) {
        holder.setText(R.id.tv_rankindex, item.rankIndex.toString())
        holder.setText(R.id.tv_userName, item.userName)
        holder.setText(R.id.tv_ordernum, item.orderNum)
        holder.setText(R.id.tv_score, item.kpiScore)
        // rankIndex is turned into an Int for the comparison; for rank 2, the background becomes
        // kpi2 and the text set above is cleared, so only the image shows.
        if (item.rankIndex.toInt() == 1) {
            Logger.d("设置1")
            holder.getView<TextView>(R.id.tv_rankindex).setBackgroundResource(R.mipmap.kpi1)
            holder.setText(R.id.tv_rankindex, "")
        } else if (item.rankIndex.toInt() == 2) {
            Logger.d("设置2")
            holder.getView<TextView>(R.id.tv_rankindex).setBackgroundResource(R.mipmap.kpi2)
            holder.setText(R.id.tv_rankindex, "")
        } else if (item.rankIndex.toInt() == 3) {
            Logger.d("设置3")
            holder.getView<TextView>(R.id.tv_rankindex).setBackgroundResource(R.mipmap.kpi3)
            holder.setText(R.id.tv_rankindex, "")
        } else {
            // Rows are recycled, so a row that once showed a medal must drop that background and
            // get its number back; rank 4, for example, shows a plain "4".
            holder.getView<TextView>(R.id.tv_rankindex).background = null
            holder.setText(R.id.tv_rankindex, item.rankIndex.toString())
        }
    }
}
