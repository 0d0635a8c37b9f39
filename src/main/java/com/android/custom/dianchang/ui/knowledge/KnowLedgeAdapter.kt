/*
 * Binds each Knowledge to a row of item_knowledge_list. The row shows the title, the time, a fixed
 * icon, and a description kept to at most 50 characters plus "...".
 */
package com.android.custom.dianchang.ui.knowledge

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.Knowledge
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KnowLedgeAdapter : BaseQuickAdapter<Knowledge, BaseViewHolder>(R.layout.item_knowledge_list) {

    override fun convert(holder: BaseViewHolder, item: Knowledge) {
        holder.setText(R.id.tv_title, item.title)
        // The !! throws a NullPointerException when smallDesc is null.
        var descString = item.smallDesc!!
        // A description longer than 50 characters shows its first 50 and an ellipsis.
        if (descString.length > 50) {
            // For example, a 60-character description becomes its first 50 characters plus "...",
            // 53 characters in all. One of exactly 50 characters stays unchanged.
            descString = descString.substring(0, 50) + "..."
        }
        holder.setText(R.id.tv_content, descString)
        holder.setText(R.id.tv_time, item.time)
        holder.setBackgroundResource(R.id.iv_left, R.mipmap.icon_zhishiku_list)

    }
}
