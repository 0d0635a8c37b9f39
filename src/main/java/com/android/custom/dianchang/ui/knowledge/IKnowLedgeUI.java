package com.android.custom.dianchang.ui.knowledge;

import com.android.custom.dianchang.base.recycler.IRecyclerUI;
import com.android.custom.dianchang.bean.Knowledge;
import com.android.custom.dianchang.bean.KnowledgeKind;

import java.util.ArrayList;

public interface IKnowLedgeUI extends IRecyclerUI<Knowledge> {
    /**
     * The kind id may be null; the search word never is.
     */
    String getKindId();

    String getSearchWord();

    void getKnowledgeTypesSuccess(ArrayList<KnowledgeKind> mlist);
}
