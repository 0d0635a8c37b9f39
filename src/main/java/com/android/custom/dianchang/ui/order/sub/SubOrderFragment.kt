/*
 * Shows one status's order list with pull-to-refresh and load-more, loading data through
 * OrderPresenter. The fragment implements IOrderUI, so it supplies the type and adapter and
 * receives refresh and load-more results. SmartRefreshLayout gestures call the presenter's
 * pull-down or pull-up methods. Each OrderRefreshEvent posted on the EventBus asks the presenter
 * for the list again. Tapping a row opens OrderDetailActivity for that order.
 */
package com.android.custom.dianchang.ui.order.sub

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
import com.android.custom.dianchang.bean.Order
import com.android.custom.dianchang.ui.order.OrderRefreshEvent
import com.android.custom.dianchang.ui.order.detail.OrderDetailActivity
import com.android.custom.dianchang.widget.CustomItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valronia.core.emptyview.IEmptyViewManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubOrderFragment : BaseMVPFragment<OrderPresenter>(),
    IOrderUI,
    OnRefreshListener,
    OnLoadMoreListener,
    OnItemClickListener {
    /**
     * Null until create or initView sets it. The same value goes to the adapter, to the presenter
     * through getType, and to the detail screen.
     */
    private var mType: Int? = null;
    private var mAdapter: SubOrderAdapter? = null;
    override fun onCreateViewExecute(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Balanced by the unregister in onDestroyView, so a recreated view registers only after
        // the earlier one has unregistered.
        EventBus.getDefault().register(this);
        initView();
        // Runs after initView has attached the refresh listener, so the automatic first refresh
        // reaches onRefresh and the presenter.
        view.findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.autoRefresh();
    }


    private fun initView() {
        // The type also lives in the arguments, so a fragment the system recreates keeps it.
        if (mType == null && arguments?.containsKey(KEY_TYPE) == true) {
            mType = arguments?.getInt(KEY_TYPE)
        }
        if (mType == null) {
            finishActivity();
        }
        view?.findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableRefresh(true);
        view?.findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableLoadMore(true);
        view?.findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnLoadMoreListener(this);
        view?.findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnRefreshListener(this);
        // The adapter keeps this type for its whole life, so a later change to mType does not
        // reach rows it has already built.
        mAdapter = SubOrderAdapter(mType);
        mAdapter?.setOnItemClickListener(this);
        view?.findViewById<RecyclerView>(R.id.rv_list)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            rv.adapter = mAdapter;
            rv.addItemDecoration(
                CustomItemDecoration(
                    rv.resources.getDrawable(
                        R.drawable.shape_division_line
                    )
                )
            )
        }
    }

    /**
     * After finishActivity returns, the method still returns mType, which may be null.
     */
    override fun getType(): Int? {
        if (mType == null) {
            finishActivity();
        }
        return mType;
    }

    /**
     * Returning null means this screen supplies no empty-view manager.
     */
    override fun getEmptyViewManager(): IEmptyViewManager? {
        return null
    }

    /**
     * finishRefresh passes the success flag to the refresh header, and the loading dialog is
     * closed in both cases.
     */
    override fun onRefreshCompleted(success: Boolean) {
        view?.findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh(success);
        dismissLoadingDialog();
    }

    override fun getAdapter(): BaseQuickAdapter<Order, BaseViewHolder>? {
        return mAdapter;
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter?.onPullDownToRefresh();
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onPullUpToRefresh();
    }

    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        // Finishes after a 300 ms delay. When noMoreData is true, further loading is turned off.
        view?.findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY, success, noMoreData);
        dismissLoadingDialog();
    }

    /**
     * The cast holds because the only adapter attached here is SubOrderAdapter, whose items are
     * Order.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as Order;
        activity?.let { context ->
            val intent = Intent(context, OrderDetailActivity::class.java);
            intent.putExtra("order_id", item.id);
            // A non-null Int boxes to a Serializable Integer, and a null type is put as a null
            // extra.
            intent.putExtra("status_order", mType as Serializable?);
            context.startActivity(intent);
        }
    }

    /**
     * 处理事件
     *
     * @param orderRefreshEvent 类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(orderRefreshEvent: OrderRefreshEvent) {
        mPresenter.requestList();
    }

    override fun onDestroyView() {
        // Unregistered before super so no event reaches the fragment while its view is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView()
    }

    companion object {
        private const val KEY_TYPE = "type"

        /**
         * The type is kept in a field and in the fragment arguments. An instance without either
         * has a null type, and initView and getType then call finishActivity.
         */
        fun create(type: Int): SubOrderFragment {
            val fragment = SubOrderFragment()
            fragment.mType = type
            fragment.arguments = Bundle().apply { putInt(KEY_TYPE, type) }
            return fragment
        }
    }

}
