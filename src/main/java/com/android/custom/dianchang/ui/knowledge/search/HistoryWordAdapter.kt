package com.android.custom.dianchang.ui.knowledge.search

import com.android.custom.dianchang.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * This shows each hot or history word in tv_word of the item_history_word row.
 */
class HistoryWordAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_history_word) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_word, item)
    }

}
