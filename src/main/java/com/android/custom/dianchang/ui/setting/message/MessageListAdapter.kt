/*
 * Binds each MessageBean into an item_message_list row, showing its title, short description and
 * time.
 */
package com.android.custom.dianchang.ui.setting.message

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.MessageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 消息列表适配器
 */
class MessageListAdapter : BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.item_message_list, null) {

    override fun convert(helper: BaseViewHolder, item: MessageBean) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_content, item.smallDesc)
        helper.setText(R.id.tv_time, item.time)
        // setGone(true) hides the view, so readStatus 1 hides iv_already_read, while 0 or any
        // other value shows it.
        if (item.readStatus == 1) {
            helper.setGone(R.id.iv_already_read, true)
        } else {
            helper.setGone(R.id.iv_already_read, false)
        }
    }
}
