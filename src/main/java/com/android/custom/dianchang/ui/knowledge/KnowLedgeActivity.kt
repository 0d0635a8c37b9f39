/*
 * Runs the knowledge-base screen: a title bar with search and a more-options popup, a tab strip
 * over a ViewPager of KnowLedgeFragment pages, and a pull-to-refresh list fed by
 * KnowLedgePresenter. On creation it registers on the event bus, builds the views and asks the
 * presenter for the kinds and the list. The presenter reads the chosen kind and search word back
 * through getKindId and getSearchWord. It reports the end of a refresh or load-more through
 * onRefreshCompleted and onLoadMoreCompleted. A "kps" string posted on the event bus reloads the
 * list, and the registration is dropped in onDestroy.
 */
package com.android.custom.dianchang.ui.knowledge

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
import com.android.custom.dianchang.bean.Knowledge
import com.android.custom.dianchang.bean.KnowledgeKind
import com.android.custom.dianchang.ui.knowledge.backdetail.KnowLedgeBackDetailActivity
import com.android.custom.dianchang.ui.knowledge.minedetail.KnowLedgeMineDetailActivity
import com.android.custom.dianchang.ui.knowledge.minelist.KnowLedgeMineListActivity
import com.android.custom.dianchang.ui.knowledge.publish.KnowLedgePublishActivity
import com.android.custom.dianchang.ui.knowledge.search.SearchActivity
import com.android.custom.dianchang.widget.popupwindow.KnowLedgeChosePopupView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.tablayout.SlidingTabLayout
import com.valronia.core.emptyview.IEmptyViewManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KnowLedgeActivity : BaseMVPActivity<KnowLedgePresenter>(), IKnowLedgeUI, OnRefreshListener, OnLoadMoreListener, OnItemClickListener, View.OnClickListener {
    /**
     * Created in initView, and handed to the presenter through getAdapter so the presenter can
     * fill it.
     */
    private var mAdapter: KnowLedgeAdapter? = null

    private var mPopupWindow: BasePopupView? = null

    /**
     * Tab titles, kept in the same index order as mFragments and mListKind.
     */
    private val mTitles: ArrayList<String> by lazy{ ArrayList<String>() }
    private var mSearchWord: String = ""
    private var mFragments: ArrayList<KnowLedgeFragment> = ArrayList()
    /**
     * Replaced by the presenter's list in getKnowledgeTypesSuccess. Its order matches the tab and
     * page order, which getKindId depends on.
     */
    private var mListKind: ArrayList<KnowledgeKind> = ArrayList()
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_knowledge)
        // Paired with unregisterEventBus in onDestroy, so onEvent only receives events while this
        // screen exists.
        registerEventBus()

        initView()
        mPresenter.getKnowledgeTypes()
        mPresenter.requestList()

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_top_view_title).text = "知识库"
        findViewById<ImageView>(R.id.iv_top_view_rightleft_image).setBackgroundResource(R.mipmap.icon_top_search_normal)
        findViewById<ImageView>(R.id.iv_top_view_right_image).setBackgroundResource(R.mipmap.icon_chose_more)
        // The filter container and the search icon share onClick, which tells them apart by view
        // id.
        findViewById<RelativeLayout>(R.id.rl_title_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_top_view_left_image)
                ?.setOnClickListener {
                    finishActivity()
                }

        findViewById<ImageView>(R.id.iv_top_view_rightleft_image).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.smt_refresh)
                ?.setEnableRefresh(true)//启用下拉刷新

        findViewById<SmartRefreshLayout>(R.id.smt_refresh)
                ?.setEnableLoadMore(true)//启用上拉加载
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.setOnRefreshListener(this)
        // The click listener is set before the adapter is attached, so rows are clickable from the
        // first bind.
        mAdapter = KnowLedgeAdapter()
        mAdapter?.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rv_list)?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            //右侧查询
            R.id.rl_title_right -> {
                // Anchors the popup at the right icon rather than at the tapped container.
                showPartShadow(findViewById<ImageView>(R.id.iv_top_view_right_image))
            }
            R.id.iv_top_view_rightleft_image -> {
                startActivity(Intent(this, SearchActivity::class.java))
            }
        }
    }


    /**
     * Called by the presenter to end the pull-down animation, showing whether the reload
     * succeeded.
     */
    override fun onRefreshCompleted(success: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishRefresh(success)
    }

    override fun getAdapter(): BaseQuickAdapter<Knowledge, BaseViewHolder>? {
        return mAdapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Only starts the reload; the presenter's answer comes back through onRefreshCompleted.
        mPresenter?.onPullDownToRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPresenter?.onPullUpToRefresh()
    }

    override fun onLoadMoreCompleted(success: Boolean, noMoreData: Boolean) {
        // Passing noMoreData as true lets the footer show that the list has ended, instead of
        // offering another load.
        findViewById<SmartRefreshLayout>(R.id.smt_refresh)?.finishLoadMore(IRecyclerUI.LOAD_MORE_DELAY, success, noMoreData)
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        //判断传递至哪个详情页面 0为后台，1为用户端

        var item = adapter.getItem(position) as Knowledge
        // Only a type of exactly "0" opens the back-office detail. Any other value, including "1"
        // or null, opens the user-side detail. Both screens receive the same id and title extras.
        if ("0".equals(item.type)) {
            val intent = Intent(this, KnowLedgeBackDetailActivity::class.java)
            intent.putExtra(KnowLedgeConstant.middleground_id, item.id)
            intent.putExtra(KnowLedgeConstant.middleground_title, item.title)
            startActivity(intent)
        } else {
            val intent = Intent(this, KnowLedgeMineDetailActivity::class.java)
            intent.putExtra(KnowLedgeConstant.middleground_id, item.id)
            intent.putExtra(KnowLedgeConstant.middleground_title, item.title)
            startActivity(intent)
        }
    }


    /*
    弹出知识库二次筛选
     */
    private fun showPartShadow(v: View) {
        // The popup is built once, on the first tap, and then reused. Each menu entry dismisses it
        // before starting its screen.
        if (mPopupWindow == null) {
            mPopupWindow = XPopup.Builder(this)
                    .atView(v)
                    .popupAnimation(PopupAnimation.ScrollAlphaFromRightTop) //处从右边增长+渐变
                    .asCustom(KnowLedgeChosePopupView(this, object : KnowLedgeChosePopupView.OnViewClickListener {
                        override fun onFirstClick() {
                            mPopupWindow!!.dismiss()
                            startActivity(Intent(this@KnowLedgeActivity, KnowLedgeMineListActivity::class.java))

                        }

                        override fun onSecondClick() {
                            mPopupWindow!!.dismiss()
                            startActivity(Intent(this@KnowLedgeActivity, KnowLedgePublishActivity::class.java))
                        }
                    }))
            mPopupWindow!!.show()
        } else {
            mPopupWindow!!.show()
        }
    }

    override fun getKindId(): String {
        // The kind of the shown tab; "" (every kind) until the tabs arrive.
        val index = findViewById<ViewPager>(R.id.vp_main)?.currentItem ?: 0
        // For example, with three kinds and the second tab shown, index 1 returns mListKind[1].id.
        // With no kinds loaded, index 0 is out of range, so the empty value is returned.
        return if (index in mListKind.indices) mListKind[index].id else ""
    }

    override fun getSearchWord(): String {
        return mSearchWord
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Every other string posted on the bus is ignored. Because of ThreadMode.MAIN, the reload
        // starts on the main thread.
        if ("kps" .equals(event)) {
            mPresenter.requestList()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    override fun getKnowledgeTypesSuccess(mlist: ArrayList<KnowledgeKind>) {
        // Keeps the caller's list object itself, not a copy.
        mListKind = mlist
        val count = mlist.size
        // Each kind gets one title and one fragment, and the fragment receives the kind's id under
        // the "id" argument.
        for (i in 0 until count) {
            mTitles.add(mlist[i].name)

            //创建fragment
            var mFragment = KnowLedgeFragment()
            var bundle = Bundle()
            bundle.putString("id", mlist[i].id)
            mFragment.arguments = bundle
            mFragments.add(mFragment)
        }
        //viewpager加载adapter
        var pageAdapter = FragmentAdapter(getSupportFragmentManager(), mFragments, mTitles)
        // Setting the limit to the tab count keeps every page alive once it has been created, so
        // switching tabs does not rebuild fragments.
        findViewById<ViewPager>(R.id.vp_main)?.offscreenPageLimit = mTitles.size
        findViewById<ViewPager>(R.id.vp_main)?.adapter = pageAdapter
        //自动tablayout切换
        findViewById<SlidingTabLayout>(R.id.tab_layout)?.setViewPager(findViewById<ViewPager>(R.id.vp_main))
    }

    override fun getEmptyViewManager(): IEmptyViewManager? {
        // This screen supplies no empty-view manager.
        return null
    }

}
