package com.android.custom.dianchang.ui.knowledge

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.Knowledge
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KnowLedgeAdapter : BaseQuickAdapter<Knowledge, BaseViewHolder>(R.layout.item_knowledge_list) {

    override fun convert(holder: BaseViewHolder, item: Knowledge) {
        holder.setText(R.id.tv_title, item.title)
        // A null smallDesc throws here.
        var descString = item.smallDesc!!
        // An ellipsis is appended only when the description is longer than 50 characters. The full
        // text is still shown.
        if (descString.length > 50) {
            descString = descString + "..."
        }
        holder.setText(R.id.tv_content, descString)
        holder.setText(R.id.tv_time, item.time)
        holder.setBackgroundResource(R.id.iv_left, R.mipmap.icon_zhishiku_list)

    }
}
