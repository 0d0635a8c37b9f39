/*
 * Paged message list built on the MVP base. The presenter does the loading, and this activity
 * reports back by exposing the adapter and by finishing the pull-to-refresh or load-more gestures
 * it forwards. The adapter must exist before requestList runs, so initView comes first. Tapping an
 * item asks the presenter for the badge count, then opens MessageDetailActivity with the item's
 * id; when that screen posts a MessageRefreshEvent on exit, onEvent requests the list again.
 * EventBus registration lasts from onCreateExecute until onDestroy.
 */
package com.android.custom.dianchang.ui.setting.message

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.MessageBean
import com.android.custom.dianchang.widget.CustomItemDecoration
import com.android.custom.dianchang.widget.TopView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valronia.core.emptyview.IEmptyViewManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息列表
 */
class MessageListActivity : BaseMVPActivity<MessageListPresenter>(), IMessageUI,
        OnRefreshListener, OnLoadMoreListener, OnItemClickListener {

    /**
     * Created in initView and null until then, which is also what getAdapter returns if it is
     * asked earlier.
     */
    private var mAdapter: MessageListAdapter? = null

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_message_list)
        registerEventBus()
        findViewById<TopView>(R.id.top_view)?.setLeftImageClickListener { finishActivity() }
        initView()
        mPresenter.requestList()
        mAdapter?.setOnItemClickListener(this)
    }

    private fun initView() {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh).setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnRefreshListener(this)
        mAdapter = MessageListAdapter()
        mAdapter?.setOnItemClickListener(this)

        findViewById<RecyclerView>(R.id.rv_list)?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = mAdapter
            // Draws the given drawable as the divider line between rows.
            it.addItemDecoration(CustomItemDecoration(it.resources.getDrawable(R.drawable.shape_division_line_ffcacaca)))
        }
    }

    /**
     * Receives the count fetched after cornerMarkNum, and JPush shows it as the launcher icon
     * badge.
     */
    override fun cornerMarkNumSuc(cornerMarkNum: Int) {
        JPushInterface.setBadgeNumber(baseContext, cornerMarkNum)
    }

    override fun getAdapter(): BaseQuickAdapter<MessageBean, BaseViewHolder>? {
        return mAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter?.onPullDownToRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onPullUpToRefresh()
    }

    /**
     * Closes the refresh header with the result and also dismisses the loading dialog.
     */
    override fun onRefreshCompleted(success: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh(success)
        dismissLoadingDialog()
    }

    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        // finishLoadMore waits LOAD_MORE_DELAY before closing the footer, and when noMoreData is
        // true it switches the footer to the no-more-data state so further pull-ups stop loading.
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY, success, noMoreData)
        dismissLoadingDialog()
    }

    /**
     * Returning null means no empty-view manager is supplied, so an empty list gets no placeholder
     * from one.
     */
    override fun getEmptyViewManager(): IEmptyViewManager? {
        return null
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mPresenter.cornerMarkNum()
        val intent = Intent(this, MessageDetailActivity::class.java)
        // The cast holds because this adapter contains only MessageBean rows, and the "id" extra
        // is what MessageDetailActivity reads.
        val messageBean = adapter.getItem(position) as MessageBean
        intent.putExtra("id", messageBean.id)
        startActivity(intent)
    }

    /**
     * Runs on the main thread, and any MessageRefreshEvent, whatever its word, reloads the list
     * the same way as on creation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageRefreshEvent) {
        mPresenter.requestList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters after super, which pairs with the registerEventBus call in onCreateExecute.
        unregisterEventBus()
    }

}
