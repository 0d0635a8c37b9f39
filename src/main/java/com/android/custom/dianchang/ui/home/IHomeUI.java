package com.android.custom.dianchang.ui.home;

import com.android.custom.dianchang.base.mvp.IUI;
import com.android.custom.dianchang.bean.Home;

public interface IHomeUI extends IUI {
    void hasNewMessageNumSuc(int num);

    //获取首页所有信息
    void getHomeInfoSuc(Home mHomeInfo);

    void getHomeInfoFail();

    /**
     * The agent rule result arrives as a single permission flag.
     */
    void getAgentRuleSuc(boolean hasPer);

    void getAgentRuleFial();

    void cornerMarkNumSuc(int cornerMarkNum);

    void confirmOrderNumSuc(int cornerMarkNum);
}
