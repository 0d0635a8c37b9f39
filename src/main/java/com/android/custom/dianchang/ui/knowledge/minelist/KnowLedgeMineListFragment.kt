/*
 * Shows a paged list of MiddleDetail items in a RecyclerView inside a SmartRefresh pull-to-refresh
 * layout, with a presenter doing the loading. When the view is created, the fragment registers on
 * the default EventBus, sets up the listeners and the adapter, and then starts an automatic
 * refresh. Pull-down and pull-up gestures are forwarded to the presenter, which reports back
 * through onRefreshCompleted and onLoadMoreCompleted and reads the adapter and the "id" argument
 * through this UI. Tapping a row opens the detail activity, and a posted "kps" string reloads the
 * list.
 */
package com.android.custom.dianchang.ui.knowledge.minelist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPFragment
import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.bean.MiddleDetail
import com.android.custom.dianchang.ui.knowledge.minedetail.KnowLedgeMineDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valronia.core.emptyview.IEmptyViewManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_kl.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KnowLedgeMineListFragment : BaseMVPFragment<KnowLedgeMineListPresenter>(), KnowLedgeMineListUI,
    OnRefreshListener,OnLoadMoreListener, OnItemClickListener, View.OnClickListener {

    /**
     * Created in initView, so getAdapter returns null until the view exists.
     */
    private var mAdapter: KnowLedgeMineAdapter? = null

    /**
     * Null when the fragment has no arguments or no "id" entry.
     */
    override fun getKindId(): String? {
        return arguments?.getString("id")
    }

    override fun onCreateViewExecute(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_kl, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        initView()
        // Runs after initView, so the refresh listener is already attached and the automatic
        // refresh reaches onRefresh and the presenter for the first page.
        smt_refresh?.autoRefresh()
    }


    /**
     * Left empty, so this list does nothing with the kinds result.
     */
    override fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>) {

    }

    private fun initView() {
        smt_refresh?.setEnableRefresh(true)
        smt_refresh?.setEnableLoadMore(true)
        smt_refresh?.setOnLoadMoreListener(this)
        smt_refresh?.setOnRefreshListener(this)
        mAdapter = KnowLedgeMineAdapter()
        mAdapter?.setOnItemClickListener(this)
        rv_list?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rv_list?.adapter = mAdapter
    }


    override fun onRefreshCompleted(success: Boolean) {
        // Passing false ends the refresh animation in its failed state.
        smt_refresh?.finishRefresh(success)
    }

    override fun getEmptyViewManager(): IEmptyViewManager? {
        // Null supplies no empty-state view manager.
        return null
    }

    override fun getAdapter(): BaseQuickAdapter<MiddleDetail, BaseViewHolder>? {
        return mAdapter
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter?.onPullDownToRefresh()
    }

    /**
     * 加载更多
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onPullUpToRefresh()
    }

    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        // Finishing is delayed by LOAD_MORE_DELAY, and noMoreData true tells the layout that no
        // further pages remain.
        smt_refresh?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY,success,noMoreData)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because the adapter is a KnowLedgeMineAdapter typed to MiddleDetail.
        val item = adapter.getItem(position) as MiddleDetail
        val intent = Intent(activity, KnowLedgeMineDetailActivity::class.java)
        // The detail screen receives the item's id and powerName under these extra keys.
        intent.putExtra("middleground_id", item.id)
        intent.putExtra("title", item.powerName)
        startActivity(intent)
    }

    /**
     * MAIN mode delivers on the main thread whatever thread posted. Every String posted to the
     * default bus arrives here, but only "kps" triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if ("kps" == event) {
            mPresenter.requestList()
        }
    }

    override fun onDestroyView() {
        // Paired with the register in onViewCreated, so a recreated view can register again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }
}
