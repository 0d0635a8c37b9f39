/*
 * Shows a paged, pull-to-refresh ranking list for a chosen year and month, sortable by one of two
 * fields, with the year/month selectors and sort icons placed in a list header. Every fetch goes
 * through mPresenter.requestList. First-page results come back through kpilistRefreshSuc or
 * kpilistRefreshFail, and later pages come back through kpilistLoadSuc or kpilistLoadFail. A sort
 * tap does not change the stored sort state itself; it only requests the opposite direction. The
 * sort fields and arrow icons are rewritten only when a first-page reply succeeds. The year and
 * month popups are built lazily on first use and then reused.
 */
package com.android.custom.dianchang.ui.kpi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.KpiRank
import com.android.custom.dianchang.util.DateUtils
import com.android.custom.dianchang.widget.popupwindow.KpiMonthPopupView
import com.android.custom.dianchang.widget.popupwindow.KpiYearPopupView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class KpiSortActivity : BaseMVPActivity<KpiPresenter>(), IKpiUI,
    OnRefreshListener, View.OnClickListener, OnLoadMoreListener {

    /**
     * Page number sent as a string. Every first-page request resets it to 1, and onLoadMore
     * increments it before fetching the next page.
     */
    private var mPage: Int? = 1
    private var mMonthPopupWindow: BasePopupView? = null
    private var mYearPopupWindow: BasePopupView? = null
    private lateinit var mHeadView: View
    private var mAdapter: KpiRankAdapter? = null

    private var mSelectYear = ""//选择的年份
    private var mSelectMonth = "" //选择的月份
    private var mSelectSort = ""//排序字段 "0" 或 "1"
    private var mSelectType0 = ""//字段 "0" 的排序方式
    private var mSelectType1 = ""//字段 "1" 的排序方式

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_year -> {
                showYearPopView(v)
            }
            R.id.rl_month -> {
                showMonthPopView(v)
            }
            R.id.iv_num_sort -> {
                // Toggles field "0": if it is stored as DESC, ask for ASC, otherwise ask for DESC.
                // With the initial state the first tap requests ASC. The stored direction stays
                // unchanged until kpilistRefreshSuc confirms it, so a failed request leaves the
                // fields and icons as they were.
                if ("DESC" == mSelectType0) {
                    mPage = 1
                    mPresenter.requestList(
                        mSelectYear,
                        mSelectMonth,
                        mPage.toString(),
                        true,
                        "0",
                        "ASC",
                        true
                    )
                } else {
                    mPage = 1
                    mPresenter.requestList(
                        mSelectYear,
                        mSelectMonth,
                        mPage.toString(),
                        true,
                        "0",
                        "DESC",
                        true
                    )
                }
            }
            R.id.iv_xiaolv_sort -> {
                // Same toggle as above, but for field "1" and its own stored direction
                // mSelectType1.
                if ("DESC" == mSelectType1) {
                    mPage = 1
                    mPresenter.requestList(
                        mSelectYear,
                        mSelectMonth,
                        mPage.toString(),
                        true,
                        "1",
                        "ASC",
                        true
                    )
                } else {
                    mPage = 1
                    mPresenter.requestList(
                        mSelectYear,
                        mSelectMonth,
                        mPage.toString(),
                        true,
                        "1",
                        "DESC",
                        true
                    )
                }
            }
        }
    }

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_kpi)

        findViewById<TextView>(R.id.tv_top_view_title).text = "绩效排名"
        findViewById<ImageView>(R.id.iv_top_view_left_image).setOnClickListener {
            finishActivity()
        }

        // Only pull-to-refresh is enabled on the refresh layout. Paging is driven by the adapter's
        // loadMoreModule, which is wired up below.
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableRefresh(true);
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableLoadMore(false);
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnRefreshListener(this);

        mAdapter = KpiRankAdapter()
        mAdapter!!.loadMoreModule.setOnLoadMoreListener(this)
        // The header holds the year/month selectors and both sort icons. Adding it as an adapter
        // header makes it scroll together with the rows.
        mHeadView =
            LayoutInflater.from(this).inflate(R.layout.layout_kpi_head, null)
        mAdapter!!.addHeaderView(mHeadView)


        val linearlayoutManager = LinearLayoutManager(this@KpiSortActivity)
        linearlayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = (linearlayoutManager)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter

        // Defaults are the current year and month, sorting by field "1", with both fields DESC.
        // They must be set before autoRefresh below, because onRefresh reads them.
        mSelectYear = DateUtils.getCurrentYear()
        mSelectMonth = DateUtils.getCurrentMonth()
        mSelectSort = "1"
        mSelectType0 = "DESC"
        mSelectType1 = "DESC"

        // The click listeners are attached to the header's views, so onClick receives these four
        // ids.
        mHeadView.findViewById<TextView>(R.id.btn_year).text = mSelectYear
        mHeadView.findViewById<TextView>(R.id.btn_month).text = mSelectMonth
        mHeadView.findViewById<RelativeLayout>(R.id.rl_year).setOnClickListener(this)
        mHeadView.findViewById<RelativeLayout>(R.id.rl_month).setOnClickListener(this)
        mHeadView.findViewById<ImageView>(R.id.iv_num_sort).setOnClickListener(this)
        mHeadView.findViewById<ImageView>(R.id.iv_xiaolv_sort).setOnClickListener(this)


        // Starts the refresh animation, which calls onRefresh and loads the first page.
        findViewById<SmartRefreshLayout>(R.id.smt_refresh).autoRefresh()

    }

    /**
     * Reloads page 1 using the current sort field and that field's stored direction, for example
     * field "1" with mSelectType1 "DESC".
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPage = 1
        mPresenter.requestList(
            mSelectYear,
            mSelectMonth,
            mPage.toString(),
            true,
            mSelectSort,
            if ("0" == mSelectSort) mSelectType0 else mSelectType1,
            false
        )
    }

    /**
     * Applies the sort reported with the reply. The reported field takes the returned direction
     * and the other field is reset to DESC. Icons follow, with icon_paixu_xiao for ASC and
     * icon_paixu_da for DESC. Example: mSort "1" with mSortType "ASC" gives mSelectType1 ASC,
     * mSelectType0 DESC, and the xiao icon on iv_xiaolv_sort.
     */
    override fun kpilistRefreshSuc(mList: ArrayList<KpiRank>, mSort: String, mSortType: String) {
        mSelectSort = mSort
        if ("0" == mSort) {
            if ("DESC" == mSortType) {
                mSelectType0 = "DESC"
                mSelectType1 = "DESC"
                mHeadView.findViewById<ImageView>(R.id.iv_num_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_da)
                mHeadView.findViewById<ImageView>(R.id.iv_xiaolv_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_da)
            } else {
                mSelectType0 = "ASC"
                mSelectType1 = "DESC"
                mHeadView.findViewById<ImageView>(R.id.iv_num_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_xiao)
                mHeadView.findViewById<ImageView>(R.id.iv_xiaolv_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_da)
            }
        } else {
            if ("DESC" == mSortType) {
                mSelectType1 = "DESC"
                mSelectType0 = "DESC"
                mHeadView.findViewById<ImageView>(R.id.iv_xiaolv_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_da)
                mHeadView.findViewById<ImageView>(R.id.iv_num_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_da)
            } else {
                mSelectType1 = "ASC"
                mSelectType0 = "DESC"
                mHeadView.findViewById<ImageView>(R.id.iv_xiaolv_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_xiao)
                mHeadView.findViewById<ImageView>(R.id.iv_num_sort)
                    .setBackgroundResource(R.mipmap.icon_paixu_da)
            }
        }
        // Replaces the whole data list, so rows from previously loaded pages are dropped.
        mAdapter?.setNewInstance(mList)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh()
    }

    /**
     * Only stops the refresh spinner. The list, the page number and the sort state stay as they
     * were.
     */
    override fun kpilistRefreshFail() {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh()
    }

    /**
     * Fetches the next page with the current sort. The increment is not undone if the request
     * fails.
     */
    override fun onLoadMore() {
        mPage = mPage?.plus(1)
        mPresenter.requestList(
            mSelectYear,
            mSelectMonth,
            mPage.toString(),
            false,
            mSelectSort,
            if ("0" == mSelectSort) mSelectType0 else mSelectType1,
            false
        )
    }

    override fun kpilistLoadSuc(mList: ArrayList<KpiRank>) {
        // A non-empty page is appended and paging continues. An empty page ends paging.
        if (mList.size > 0) {
            mAdapter!!.addData(mList)
            mAdapter?.loadMoreModule?.loadMoreComplete()
        } else {
            mAdapter?.loadMoreModule?.loadMoreEnd(true)
        }
    }

    override fun kpilistLoadFail() {
        // A failed page load ends paging the same way an empty page does.
        mAdapter?.loadMoreModule?.loadMoreEnd(true)
    }

    private fun showMonthPopView(v: View) {
        // The popup is created on the first tap, anchored to the view tapped then, and the same
        // instance is shown on later taps.
        if (mMonthPopupWindow == null) {
            mMonthPopupWindow = XPopup.Builder(this)
                .atView(v)
                .popupAnimation(PopupAnimation.ScrollAlphaFromRightTop)
                .asCustom(
                    KpiMonthPopupView(
                        this@KpiSortActivity
                    ) { it ->
                        mSelectMonth = it
                        mHeadView.findViewById<TextView>(R.id.btn_month).text = mSelectMonth
                        mPage = 1
                        mPresenter.requestList(
                            mSelectYear,
                            mSelectMonth,
                            mPage.toString(),
                            true,
                            mSelectSort,
                            if ("0" == mSelectSort) mSelectType0 else mSelectType1,
                            true
                        )
                        // Closes the popup after the reload request has been issued.
                        mMonthPopupWindow?.dismiss()
                    }
                )
            mMonthPopupWindow?.show()
        } else {
            mMonthPopupWindow?.show()
        }
    }

    private fun showYearPopView(v: View) {
        // Built once on first use and reused afterwards, like the month popup.
        if (mYearPopupWindow == null) {
            mYearPopupWindow = XPopup.Builder(this)
                .atView(v)
                .popupAnimation(PopupAnimation.ScrollAlphaFromRightTop)
                .asCustom(
                    KpiYearPopupView(
                        this@KpiSortActivity
                    ) { it ->
                        mSelectYear = it
                        mHeadView.findViewById<TextView>(R.id.btn_year).text = mSelectYear
                        mPage = 1
                        mPresenter.requestList(
                            mSelectYear,
                            mSelectMonth,
                            mPage.toString(),
                            true,
                            mSelectSort,
                            if ("0" == mSelectSort) mSelectType0 else mSelectType1,
                            true
                        )
                        mYearPopupWindow?.dismiss()
                    }
                )
            mYearPopupWindow?.show()
        } else {
            mYearPopupWindow?.show()
        }
    }

}
