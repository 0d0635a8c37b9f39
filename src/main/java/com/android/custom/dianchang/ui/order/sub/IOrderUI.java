package com.android.custom.dianchang.ui.order.sub;

import com.android.custom.dianchang.base.recycler.IRecyclerUI;
import com.android.custom.dianchang.bean.Order;

public interface IOrderUI extends IRecyclerUI<Order> {
    /**
     * The type may be null, so callers must handle its absence.
     */
    Integer getType();
}
