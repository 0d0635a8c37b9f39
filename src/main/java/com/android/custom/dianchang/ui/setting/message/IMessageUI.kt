/*
 * Recycler list contract for MessageBean items that also receives an updated corner-mark count.
 */
package com.android.custom.dianchang.ui.setting.message

import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.MessageBean

interface IMessageUI : IRecyclerUI<MessageBean> {

    fun cornerMarkNumSuc(cornerMarkNum: Int)
}
