/*
 * Lists knowledge items found for a search word that arrives in the launching intent and is kept
 * in mSearchWord, which getSearchWord returns. Pull-down and pull-up on the refresh layout are
 * passed to KnowLedgePresenter, and onRefreshCompleted and onLoadMoreCompleted end those gestures
 * with the result they are given, while getAdapter hands out the list adapter. A
 * KnowLedgeRefreshEvent from the event bus swaps in a new word and requests the list again.
 * Tapping a row opens one of two detail screens, chosen by the item's type.
 */
package com.android.custom.dianchang.ui.knowledge.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.base.recycler.IRecyclerUI
import com.android.custom.dianchang.bean.Knowledge
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.ui.knowledge.KnowLedgeAdapter
import com.android.custom.dianchang.ui.knowledge.backdetail.KnowLedgeBackDetailActivity
import com.android.custom.dianchang.ui.knowledge.minedetail.KnowLedgeMineDetailActivity
import com.android.custom.dianchang.ui.knowledge.minelist.KnowLedgeMineListActivity
import com.android.custom.dianchang.ui.knowledge.publish.KnowLedgePublishActivity
import com.android.custom.dianchang.widget.ClearEditText
import com.android.custom.dianchang.widget.popupwindow.KnowLedgeChosePopupView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valronia.core.emptyview.IEmptyViewManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.android.custom.dianchang.ui.knowledge.IKnowLedgeUI
import com.android.custom.dianchang.ui.knowledge.KnowLedgePresenter

/**
 * @describe 搜索结果
 */
class SearchResultActivity : BaseMVPActivity<KnowLedgePresenter>(), IKnowLedgeUI, OnRefreshListener,
        OnLoadMoreListener, OnItemClickListener, View.OnClickListener {

    /**
     * 显示的内容集合
     */
    private var mAdapter: KnowLedgeAdapter? = null

    /**
     * 筛选弹窗
     */
    private var mPopupWindow: BasePopupView? = null

    /**
     * 用户选中的关键字
     */
    private var mSearchWord = ""

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_knowledge_sr)
        // Paired with unregisterEventBus in onDestroy, so onEventRefreshList is reached.
        registerEventBus()
        initView()
        // This runs after initView, so mSearchWord already holds the intent's word when the first
        // list request is made.
        mPresenter.requestList()
    }

    private fun initView() {
        // The extra key is the literal string "mSearchWord", and the word stored here is what
        // getSearchWord returns until an event replaces it.
        mSearchWord = intent.getStringExtra("mSearchWord")
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishActivity()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnLoadMoreListener(this);
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnRefreshListener(this);
        findViewById<ClearEditText>(R.id.et_search).setOnClickListener(this)
        // A view keeps only one click listener, so this replaces the anonymous one set above, and
        // tapping the back image now goes through onClick, which calls finish rather than
        // finishActivity.
        findViewById<ImageView>(R.id.iv_top_view_left_image).setOnClickListener(this)
        //知识列表
        mAdapter = KnowLedgeAdapter()
        mAdapter?.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
        // The box gets focus and shows the searched word, but tapping it closes this screen
        // through onClick instead of letting the user edit the word here.
        findViewById<ClearEditText>(R.id.et_search).requestFocus()
        findViewById<ClearEditText>(R.id.et_search).setText(mSearchWord)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both the search box and the back image simply close this screen.
            R.id.et_search, R.id.iv_top_view_left_image -> {
                finish()
            }
        }
    }

    override fun onRefreshCompleted(success: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh(success)
    }

    override fun getAdapter(): BaseQuickAdapter<Knowledge, BaseViewHolder>? {
        return mAdapter
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter?.onPullDownToRefresh()
    }

    /**
     * 上拉加载
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onPullUpToRefresh()
    }

    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        // The load ends after IRecyclerUI.LOAD_MORE_DELAY, and noMoreData true puts the layout in
        // its no-more-data state so further pull-up loads stop.
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY, success, noMoreData)
    }

    /**
     * 知识圈详情
     * 0：背景圈  其他 : 自己的知识圈
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast is unchecked, so the adapter must hold only Knowledge items.
        val mData = adapter.getItem(position) as Knowledge
        // Only type "0" opens the background detail; any other value, null included, opens the
        // own-circle detail. Both get the title.
        if ("0" == mData.type) {
            //跳转到背景圈
            var i = Intent(this, KnowLedgeBackDetailActivity::class.java)
            // Both branches pass the item's id under the key middleground_id and its title under
            // the key title.
            i.putExtra("middleground_id", mData.id)
            i.putExtra("title", mData.title)
            startActivity(i)
        } else {
            //跳转到自己的知识圈
            var i = Intent(this, KnowLedgeMineDetailActivity::class.java)
            i.putExtra("middleground_id", mData.id)
            i.putExtra("title", mData.title)
            startActivity(i)
        }
    }

    /**
     * 筛选弹窗
     */
    private fun showPartShadow(v: View) {
        // The popup is built once and anchored to the first view passed in, and later calls show
        // that same instance, so passing a different v later does not move it.
        if (mPopupWindow == null) {
            mPopupWindow = XPopup.Builder(this)
                    .atView(v)  // 依附于所点击的View，内部会自动判断在上方或者下方显示
                    .popupAnimation(PopupAnimation.ScrollAlphaFromRightTop) //依附于View弹窗，适合小弹窗
                    .asCustom(KnowLedgeChosePopupView(this, object : KnowLedgeChosePopupView.OnViewClickListener {
                        // Each option dismisses the popup before opening its screen: the first
                        // opens KnowLedgeMineListActivity and the second opens
                        // KnowLedgePublishActivity.
                        override fun onFirstClick() {
                            mPopupWindow?.dismiss()
                            startActivity(Intent(this@SearchResultActivity, KnowLedgeMineListActivity::class.java))
                        }

                        override fun onSecondClick() {
                            mPopupWindow?.dismiss()
                            startActivity(Intent(this@SearchResultActivity, KnowLedgePublishActivity::class.java))
                        }

                    }))
            mPopupWindow?.show()
        } else {
            mPopupWindow?.show()
        }
    }

    /**
     * 接口
     */
    override fun getEmptyViewManager(): IEmptyViewManager? {
        return null
    }

    override fun getKindId(): String {
        return ""
    }

    override fun getSearchWord(): String {
        return mSearchWord
    }

    override fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>) {
    }

    /**
     * 接收事件总线过来的(搜索结果列表)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRefreshList(event: KnowLedgeRefreshEvent) {
        // Only mSearchWord changes here; the search box text set in initView keeps showing the old
        // word.
        mSearchWord = event.word
        mPresenter.requestList()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }
}
