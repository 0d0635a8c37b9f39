/*
 * Recycler contract for MiddleDetail rows whose view supplies a kind id and receives the list of
 * knowledge kinds.
 */
package com.android.custom.dianchang.ui.knowledge.minelist;

import com.android.custom.dianchang.base.recycler.IRecyclerUI;
import com.android.custom.dianchang.bean.KnowledgeKind;
import com.android.custom.dianchang.bean.MiddleDetail;

import java.util.ArrayList;

public interface KnowLedgeMineListUI extends IRecyclerUI<MiddleDetail> {
    /**
     * Sent as the kind argument of getMiddleGrounds.
     */
    String getKindId();

    void getKnowledgeTypesSuccess(ArrayList<KnowledgeKind> mlist);
}
