/*
 * Shows a pull-to-refresh, load-more list of Knowledge items for one kind, with loading and paging
 * handed to KnowLedgePresenter through the IKnowLedgeUI callbacks. The fragment supplies the kind
 * id from its arguments and the search word. The refresh layout's pull gestures call the
 * presenter, which reports back through onRefreshCompleted and onLoadMoreCompleted and fills the
 * adapter it gets from getAdapter. Tapping an item opens one of two detail screens, chosen by the
 * item's type. A "kps" string posted on EventBus while the view exists reloads the list.
 */
package com.android.custom.dianchang.ui.knowledge

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPFragment
import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.Knowledge
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.ui.knowledge.backdetail.KnowLedgeBackDetailActivity
import com.android.custom.dianchang.ui.knowledge.minedetail.KnowLedgeMineDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valronia.core.emptyview.IEmptyViewManager
import com.lxj.xpopup.core.BasePopupView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_kl.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KnowLedgeFragment : BaseMVPFragment<KnowLedgePresenter>(),
        IKnowLedgeUI,
        OnRefreshListener,
        OnLoadMoreListener,
        OnItemClickListener,
        View.OnClickListener {

    /**
     * Returned to the presenter by getSearchWord; nothing in this class changes it from the empty
     * string.
     */
    private var mSearchWord=""

    /**
     * Created in initView, so getAdapter returns null until onViewCreated has run.
     */
    private var mAdapter: KnowLedgeAdapter? = null

    private var mPopupWindow: BasePopupView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView. Registering here lets the "kps" event reload
        // the list.
        EventBus.getDefault().register(this)
        initView()
        // autoRefresh fires the refresh listener set in initView, so initView must come first; the
        // first page then loads through onRefresh and onPullDownToRefresh.
        smt_refresh?.autoRefresh()
    }

    override fun onCreateViewExecute(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_kl, container, false)
    }

    override fun getKindId(): String? {
        // Null when the fragment was created without arguments or without the "id" key.
        return arguments?.getString("id")
    }

    /**
     * 初始化view
     */
    private fun initView() {
        smt_refresh?.setEnableRefresh(true)
        smt_refresh?.setEnableLoadMore(true)
        smt_refresh?.setOnLoadMoreListener(this)
        smt_refresh?.setOnRefreshListener(this)

        mAdapter = KnowLedgeAdapter()
        mAdapter?.setOnItemClickListener(this)
        // A vertical, non-reversed list fed by the adapter created just above.
        rv_list?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv_list?.adapter = mAdapter


    }


    /**
     * 完成下拉刷新
     * @param success 是否成功加载
     */
    override fun onRefreshCompleted(success: Boolean) {
        smt_refresh?.finishRefresh(success)
    }



    override fun getAdapter(): BaseQuickAdapter<Knowledge, BaseViewHolder>? {
        return mAdapter
    }


    override fun getEmptyViewManager(): IEmptyViewManager? {
        return null
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull-down and pull-up only forward to the presenter, which later closes the gesture
        // through onRefreshCompleted or onLoadMoreCompleted.
        mPresenter?.onPullDownToRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onPullUpToRefresh()
    }

    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        // The finish is delayed by IRecyclerUI.LOAD_MORE_DELAY; noMoreData true puts the layout
        // into its no-more-data state so further pull-ups stop loading.
        smt_refresh?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY, success,  noMoreData)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because this listener is only set on KnowLedgeAdapter, whose items are
        // Knowledge.
        val data = adapter.getItem(position) as Knowledge
        // Type "0" opens KnowLedgeBackDetailActivity; any other value, null included, opens
        // KnowLedgeMineDetailActivity. Both get the same "middleground_id" and "title" extras.
        if ("0" == data.type) {
            val intent = Intent(activity, KnowLedgeBackDetailActivity::class.java)
            intent.putExtra("middleground_id", data.id)
            intent.putExtra("title",data.title)
            startActivity(intent)
        } else {
            var intent = Intent(activity, KnowLedgeMineDetailActivity::class.java)
            intent.putExtra("middleground_id", data.id)
            intent.putExtra("title",data.title)
            startActivity(intent)
        }
    }

    override fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>) {

    }

    override fun getSearchWord(): String {
        return mSearchWord
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if ("kps" == event) {
            // Reloads the list through the presenter whenever another part of the app posts the
            // "kps" string.
            mPresenter.requestList()
        }
    }

    override fun onDestroyView() {
        // Unregistering before super stops "kps" events from reaching a fragment whose views are
        // gone; the check skips the call when this instance is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }


}
