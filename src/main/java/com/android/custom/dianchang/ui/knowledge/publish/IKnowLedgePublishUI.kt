/*
 * View callbacks for publishing knowledge: they deliver the available knowledge kinds and confirm
 * a successful publish.
 */
package com.android.custom.dianchang.ui.knowledge.publish

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.KnowledgeKind
import java.util.ArrayList

interface IKnowLedgePublishUI : IUI {
    fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>)
    //发布成功
    fun publishSuccess()
}
