package unnamed

import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.bean.MiddleDetail

interface KnowLedgeMineListUI : IRecyclerUI<MiddleDetail> {
    /**
     * Sent as the kind argument of getMiddleGrounds.
     */
    fun getKindId(): String

    fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>?)

    /**
     * Only delegates to the IRecyclerUI default.
     */
    override fun onLoadMoreCompleted(isNoMoreData: Boolean, isFailed: Boolean) {
        super.onLoadMoreCompleted(isNoMoreData, isFailed)
    }
}
