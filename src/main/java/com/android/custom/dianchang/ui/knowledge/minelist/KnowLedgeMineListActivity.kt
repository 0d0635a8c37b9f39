/*
 * Lists the knowledge entries the user has published. The presenter fills a RecyclerView through
 * KnowLedgeMineAdapter and reports the end of pull-to-refresh and load-more through
 * onRefreshCompleted and onLoadMoreCompleted. Separately, getKnowledgeTypes builds one
 * KnowLedgeMineListFragment tab per kind in a ViewPager, and getKindId gives the kind of the shown
 * tab through the UI interface. A "kps" EventBus string reloads the list. Tapping an item opens
 * the detail screen, and the header's right button opens publishing.
 */
package com.android.custom.dianchang.ui.knowledge.minelist

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.bean.MiddleDetail
import com.android.custom.dianchang.ui.knowledge.FragmentAdapter
import com.android.custom.dianchang.ui.knowledge.minedetail.KnowLedgeMineDetailActivity
import com.android.custom.dianchang.ui.knowledge.publish.KnowLedgePublishActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.tablayout.SlidingTabLayout
import com.valronia.core.emptyview.IEmptyViewManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KnowLedgeMineListActivity :
    BaseMVPActivity<KnowLedgeMineListPresenter>(),
    KnowLedgeMineListUI,
    OnRefreshListener,
    OnLoadMoreListener,
    OnItemClickListener,
    View.OnClickListener {

    private var mAdapter: KnowLedgeMineAdapter? = null
    /**
     * Fragments and titles are only appended in getKnowledgeTypesSuccess, in matching order, and
     * are never cleared here.
     */
    private val mFragments = arrayListOf<KnowLedgeMineListFragment>()
    private val mTitles by lazy { arrayListOf<String>() }
    /**
     * Replaced by the received kinds. Its indexes line up with the ViewPager pages, which
     * getKindId relies on.
     */
    private var mListKind = ArrayList<KnowledgeKind>()

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_knowledge)
        // Registration must come before any event can arrive. It is undone in onDestroy.
        registerEventBus()
        initView()
        // Both requests start together. The list request may run before the kinds return, so it
        // then gets the fallback kind from getKindId.
        mPresenter.getKnowledgeTypes()
        mPresenter.requestList()

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_top_view_title).setText("我发表的")
        findViewById<TextView>(R.id.tv_top_view_right_text).setText("发表")
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.setOnClickListener { finishActivity() }
        findViewById<RelativeLayout>(R.id.rl_title_right).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnLoadMoreListener(this)
        mAdapter = KnowLedgeMineAdapter()
        mAdapter?.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
    }

    /**
     * Passing success on lets the refresh header show whether the reload worked.
     */
    override fun onRefreshCompleted(success: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh(success)
       }

    override fun getAdapter(): BaseQuickAdapter<MiddleDetail, BaseViewHolder>? {
        return mAdapter
    }

    /**
     * Returning null means no empty view is managed for this list.
     */
    override fun getEmptyViewManager(): IEmptyViewManager? {
        return null
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (mPresenter != null) {
            mPresenter.onPullDownToRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mPresenter != null) {
            mPresenter.onPullUpToRefresh()
        }
    }

    /**
     * LOAD_MORE_DELAY holds the footer briefly. A true noMoreData makes SmartRefreshLayout stop
     * offering further loads.
     */
    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY, success, noMoreData)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because the adapter only holds MiddleDetail. The id and powerName become
        // the exact extras KnowLedgeMineDetailActivity reads.
        val middleDetail = adapter.getItem(position) as MiddleDetail
        val intent = Intent(this, KnowLedgeMineDetailActivity::class.java)
        intent.putExtra("middleground_id", middleDetail.id)
        intent.putExtra("title", middleDetail.powerName)
        this.startActivity(intent)
    }

    override fun onClick(v: View?) {
        // In initView, only rl_title_right is given this listener.
        when (v?.id) {
            R.id.rl_title_right -> {
                startActivity(Intent(this, KnowLedgePublishActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    /**
     * Delivery is on the main thread because requestList leads to UI updates. Any string other
     * than "kps" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "kps" -> {
                mPresenter.requestList()
            }
        }
    }

    override fun getKindId(): String {
        // The kind of the shown tab; "" (every kind) until the tabs arrive.
        val index = findViewById<ViewPager>(R.id.vp_main)?.currentItem ?: 0
        return if (index in mListKind.indices) mListKind[index].id else ""
    }

    /**
     * Each kind gets one fragment carrying its id under "id", and the titles keep the same order
     * so tabs and pages match.
     */
    override fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>) {
        mListKind = mlist
        for (i in 0 until mListKind.size) {
            mTitles.add(mListKind[i].name)
            val kFragment = KnowLedgeMineListFragment()
            val bundle = Bundle()
            bundle.putString("id", mListKind[i].id)
            kFragment.arguments = bundle
            mFragments.add(kFragment)
        }

        var fragmentPagerAdapter =
            FragmentAdapter(
                this.supportFragmentManager,
                mFragments,
                mTitles
            )
        // A limit equal to the number of kinds keeps every page alive. For example, with 4 kinds
        // none is destroyed while swiping.
        findViewById<ViewPager>(R.id.vp_main)?.offscreenPageLimit = mTitles.size
        findViewById<ViewPager>(R.id.vp_main)?.adapter =
            fragmentPagerAdapter

        // This must follow setting the adapter, since the tab layout builds its tabs from the
        // pager's adapter.
        findViewById<SlidingTabLayout>(R.id.tab_layout)?.setViewPager(findViewById<ViewPager>(R.id.vp_main))

    }
}
