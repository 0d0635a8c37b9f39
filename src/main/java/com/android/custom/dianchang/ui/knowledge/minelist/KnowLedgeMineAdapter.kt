package com.android.custom.dianchang.ui.knowledge.minelist

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.MiddleDetail
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KnowLedgeMineAdapter : BaseQuickAdapter<MiddleDetail, BaseViewHolder>(R.layout.item_knowledge_list) {

    override fun convert(holder: BaseViewHolder, item: MiddleDetail) {
        //文字：
        holder.setText(R.id.tv_content, item.phenomenon)
        // phenomenon must not be null here, or !! throws. When the phenomenon is longer than 50
        // characters, its first 50 show with a trailing "...".
        if (item.phenomenon!!.length > 50) {
            holder.setText(R.id.tv_content, item.phenomenon!!.substring(0, 50) + "...")
        }
        holder.setText(R.id.tv_title, item.powerName)

        holder.setText(R.id.tv_time, item.appearTime)
        holder.setBackgroundResource(R.id.iv_left, R.mipmap.icon_changzhan)
    }

}
