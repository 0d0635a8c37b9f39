package com.android.custom.dianchang.ui.knowledge.backdetail;

import com.android.custom.dianchang.base.mvp.IUI;
import com.android.custom.dianchang.bean.Knowledge;

public interface IKnowLedgeBackDetailUI extends IUI {
    /**
     * Receives one Knowledge item; no failure callback is declared here.
     */
    void getDataSuc(Knowledge detail);
}
