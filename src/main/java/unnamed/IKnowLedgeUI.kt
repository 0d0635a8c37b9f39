package unnamed

import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.Knowledge
import com.android.custom.dianchang.bean.KnowledgeKind
import java.util.ArrayList

interface IKnowLedgeUI : IRecyclerUI<Knowledge> {
    /**
     * The kind id may be null; the search word never is.
     */
    fun getKindId(): String?
    fun getSearchWord(): String
    fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>)
}
