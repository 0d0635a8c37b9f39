/*
 * View callbacks for the KPI ranking list, with separate success and failure paths for loading
 * more and for refreshing.
 */
package com.android.custom.dianchang.ui.kpi

import com.android.custom.dianchang.base.mvp.IUI
import com.android.custom.dianchang.bean.KpiRank
import java.util.ArrayList

interface IKpiUI :IUI{

    fun kpilistLoadSuc(mList: ArrayList<KpiRank>)

    /**
     * A refresh also passes back mSort and mSortType along with the list.
     */
    fun kpilistRefreshSuc( mList: ArrayList<KpiRank>,mSort:String,mSortType:String)

    fun kpilistLoadFail()

    fun kpilistRefreshFail()
}
