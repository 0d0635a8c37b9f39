package com.android.custom.dianchang.base.recycler.list;

import com.android.custom.dianchang.base.mvp.IUI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valronia.core.emptyview.IEmptyViewManager;

/**
 * 列表基类UI
 */
public interface IListUI<T> extends IUI {
    /**
     * The presenter reads both of these to choose which empty view to show.
     */
    IEmptyViewManager getEmptyViewManager();

    BaseQuickAdapter<T, BaseViewHolder> getAdapter();
}
