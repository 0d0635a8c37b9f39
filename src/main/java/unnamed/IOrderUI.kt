package unnamed

import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.Order

interface IOrderUI: IRecyclerUI<Order> {
    /**
     * The type may be null, so callers must handle its absence.
     */
    fun getType(): Int?
}
