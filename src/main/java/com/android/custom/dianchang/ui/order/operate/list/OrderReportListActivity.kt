/*
 * Paged list of one order's work reports, with pull-to-refresh and load-more driven by the
 * presenter. The activity reads the order id from the intent, wires up the refresh layout and
 * RecyclerView, then starts the first request. The presenter later reads the id and adapter back
 * through the UI interface and reports completion, so the refresh layout can stop its animation.
 * Tapping a row opens the detail screen for that report.
 */
package com.android.custom.dianchang.ui.order.operate.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.OrderReport
import com.android.custom.dianchang.ui.order.operate.detail.OrderReportDetailActivity
import com.android.custom.dianchang.widget.TopView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valronia.core.emptyview.IEmptyViewManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class OrderReportListActivity : BaseMVPActivity<OrderReportPresenter>(), IOrderReportListUI,
    OnRefreshListener, OnLoadMoreListener, OnItemClickListener {

    /**
     * Returns null, so this screen supplies no empty-view manager.
     */
    override fun getEmptyViewManager(): IEmptyViewManager? {
        return null
    }

    private var mAdapter: OrderReportAdapter? = null
    /**
     * Stays null until onCreateExecute runs; -1 means the intent carried no id.
     */
    private var mOrderId: Int? = null

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_order_report_list)
        findViewById<TopView>(R.id.top_view)?.apply {
            setLeftImageClickListener { finishActivity() }
        }
        mOrderId = intent.getIntExtra("order_id", -1)
        // Without an id the screen keeps only its top bar, and the list is never set up or
        // requested.
        if (mOrderId == -1) return
        initView()
        // initView runs first, so getAdapter returns a real adapter by the time results are
        // applied.
        mPresenter?.requestList()
    }

    private fun initView() {
        // Refresh and load-more gestures come back through this activity's listener methods, which
        // forward them to the presenter.
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnRefreshListener(this)

        mAdapter = OrderReportAdapter()
        mAdapter?.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
    }

    override fun getOrderId(): Int? {
        return mOrderId
    }

    /**
     * Called through IOrderReportListUI to stop the pull-down animation with the given result.
     */
    override fun onRefreshCompleted(success: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh(success)
    }

    override fun getAdapter(): BaseQuickAdapter<OrderReport, BaseViewHolder>? {
        return mAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter?.onPullDownToRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onPullUpToRefresh()
    }

    /**
     * LOAD_MORE_DELAY postpones closing the footer, and noMoreData set to true puts the layout
     * into its no-more-data state.
     */
    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY, success, noMoreData)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast expects the clicked adapter to hold OrderReport items. The report's own id, not
        // the list's order id, is sent under the order_id key that the detail screen reads.
        val item: OrderReport = adapter.getItem(position) as OrderReport
        startActivity(Intent(this, OrderReportDetailActivity::class.java).apply {
            putExtra("order_id", item.id)
        })
    }
}
