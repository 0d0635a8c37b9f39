package com.android.custom.dianchang.ui.knowledge.minedetail;

import com.android.custom.dianchang.base.mvp.IUI;
import com.android.custom.dianchang.bean.MiddleDetail;

public interface IKnowLedgeMineDetailUI extends IUI {
    /**
     * Detail arrives as MiddleDetail, not Knowledge as in IKnowLedgeBackDetailUI.
     */
    void getDataSuc(MiddleDetail detail);
}
