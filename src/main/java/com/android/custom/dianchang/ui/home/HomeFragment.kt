/*
 * Drives the app's home screen. Menu entries start other activities. A pull-to-refresh, started
 * automatically once the view exists, asks the presenter for home data and the agent rule. The
 * presenter answers through the IHomeUI callbacks, which fill the notice marquee and the banner,
 * show or hide the agent entry, and set the order count and badges. The badge and message counts
 * are requested when the view is created and again on every resume.
 */
package com.android.custom.dianchang.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPFragment
import com.android.custom.dianchang.bean.Home
import com.android.custom.dianchang.bean.HomeBanner
import com.android.custom.dianchang.bean.HomeNotice
import com.android.custom.dianchang.ui.agent.scan.android.CaptureActivity
import com.android.custom.dianchang.ui.email.EmailActivity
import com.android.custom.dianchang.ui.knowledge.KnowLedgeActivity
import com.android.custom.dianchang.ui.kpi.KpiSortActivity
import com.android.custom.dianchang.ui.order.OrderActivity
import com.android.custom.dianchang.ui.setting.message.MessageDetailActivity
import com.android.custom.dianchang.ui.setting.message.MessageListActivity
import com.android.custom.dianchang.widget.image.ImageAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sunfusheng.marqueeview.MarqueeView
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import java.util.ArrayList
import java.util.LinkedList

import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own click and refresh listener. Presenter callbacks use requireView(), which throws
 * if the view is gone, so the results must arrive while the view exists.
 */
class HomeFragment : BaseMVPFragment<HomePresenter>(), IHomeUI, OnRefreshListener, View.OnClickListener {
    override fun onCreateViewExecute(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listeners are registered before autoRefresh() is called. autoRefresh() fires
        // onRefresh through this listener, so registering them earlier makes the first data load
        // happen without any user gesture.
        super.onViewCreated(view, savedInstanceState)
        //为菜单绑定点击
        requireView().findViewById<RelativeLayout>(R.id.ll_order).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_knowledge).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_email).setOnClickListener(this)//邮箱
        requireView().findViewById<LinearLayout>(R.id.ll_kpi).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_more).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_agent).setOnClickListener(this)

        //绑定监听下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_home).setOnRefreshListener(this)
        //自动刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_home).autoRefresh()
        //获取主页角标
        mPresenter.cornerMarkNum()
        mPresenter.confirmOrderNum()
        mPresenter.getMessageCount()
    }

    /**
     * Sends two independent requests. Only the home-info callbacks (getHomeInfoSuc and
     * getHomeInfoFail) call finishRefresh, so the agent-rule result never stops the refresh
     * indicator.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPresenter.requestList()
        mPresenter.getAgentRule()//获取娟牛人规则
    }

    /**
     * Dispatches on view id. Because of activity?, a click that arrives while the fragment is
     * detached does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_order -> {//订单
                activity?.startActivity(Intent(activity, OrderActivity::class.java))
            }
            R.id.ll_knowledge -> {//知识库
                activity?.startActivity(Intent(activity, KnowLedgeActivity::class.java))
            }
            R.id.ll_email -> {//邮箱
                activity?.startActivity(Intent(activity, EmailActivity::class.java))

            }
            R.id.ll_kpi -> {//电场KPI
                activity?.startActivity(Intent(activity, KpiSortActivity::class.java))
            }
            R.id.rl_more -> {//消息列表
                activity?.startActivity(Intent(activity, MessageListActivity::class.java))
            }
            R.id.ll_agent -> {//娟牛人
                activity?.run {//打开扫一扫
                    startActivity(Intent(this, CaptureActivity::class.java))
                }
            }
        }
    }

    /**
     * 设置MarqueeView的内容
     */
    fun setMarqueeViewContent(mList: ArrayList<HomeNotice>) {
        // An empty list hides the marquee and returns before any item click listener is attached.
        if (mList.size == 0) {
            requireView().findViewById<MarqueeView>(R.id.marqueeView).visibility = View.GONE
            return
        }
        requireView().findViewById<MarqueeView>(R.id.marqueeView).visibility = View.VISIBLE
        val info: MutableList<String> = LinkedList()
        // Builds the titles in the same order as mList, so a marquee position maps directly back
        // to mList[position]. A null entry becomes the text "null" through Any?.toString().
        for (i in 0 until mList.size) {
            val notice: HomeNotice? = mList[i]
            info.add(notice?.title.toString())
        }
        requireView().findViewById<MarqueeView>(R.id.marqueeView).startWithList(info)
        //设置点击跳转到详情页面
        requireView().findViewById<MarqueeView>(R.id.marqueeView).setOnItemClickListener(object : MarqueeView.OnItemClickListener {
            override fun onItemClick(position: Int, textView: TextView?) {
                // The position comes from the marquee and indexes the list captured by this
                // closure. This is the list from the call that set the listener, not any later
                // one.
                val homeNotice: HomeNotice = mList[position]
                activity?.run {
                    val intent = Intent(this, MessageDetailActivity::class.java)
                    // The notice id is passed to the detail screen as an Int under the key "id".
                    intent.putExtra("id", homeNotice.id.toInt())
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Called again on every successful refresh that has banner data. Each call installs a fresh
     * ImageAdapter built from the new list.
     */
    private fun setBannerContent(mListBanner: List<HomeBanner>) {
        requireView().findViewById<Banner<HomeBanner, ImageAdapter>>(R.id.banner).setAdapter(ImageAdapter(mListBanner))
        // The lifecycle observer ties the banner's behaviour to this fragment's lifecycle.
        requireView().findViewById<Banner<HomeBanner, ImageAdapter>>(R.id.banner).addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(CircleIndicator(activity))
                .setOnBannerListener(object : OnBannerListener<Any> {
                    override fun OnBannerClick(data: Any?, position: Int) {
                        activity?.run {
                            // Each clicked item comes from the adapter built from mListBanner,
                            // which is why it can be cast to HomeBanner.
                            val banner = data as HomeBanner
                            startActivity(Intent(this, BannerWebViewActivity::class.java).apply {
                                // The string templates turn each value into a String before it is
                                // put in the intent.
                                putExtra("mUrl", "${banner.href}")
                                putExtra("mTitle", "${banner.title}")
                            })
                        }
                    }
                })
    }

    /**
     * 获取主页信息
     * @param mHomeInfo [Home] 主页信息
     */
    override fun getHomeInfoSuc(mHomeInfo: Home?) {
        // The refresh is finished before the null checks, so the indicator stops even when
        // mHomeInfo or its lists are null. A null list leaves the previous marquee or banner
        // unchanged.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_home).finishRefresh()
        mHomeInfo?.let {
            if (it.unReadMessages != null) {
                setMarqueeViewContent(it.unReadMessages)
            }
        }
        mHomeInfo?.let {
            if (it.bannerInfos != null) {
                setBannerContent(it.bannerInfos)
            }
        }
    }

    /**
     * 获取主页信息失败
     */
    override fun getHomeInfoFail() {
        // A failed load only stops the indicator, so whatever content was shown before stays on
        // screen.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_home).finishRefresh()
    }

    /**
     * @param hasPer [Boolean] true 显示娟牛人，false不显示
     * 获取娟牛人规则
     */
    override fun getAgentRuleSuc(hasPer: Boolean) {
        // The agent entry is visible only when the rule says so. A failed request hides it too, so
        // the entry never stays visible on an error.
        if (hasPer) {
            requireView().findViewById<LinearLayout>(R.id.ll_agent).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_agent).visibility = View.GONE
        }
    }

    /**
     * 获取娟牛人规则失败
     */
    override fun getAgentRuleFial() {
        requireView().findViewById<LinearLayout>(R.id.ll_agent).visibility = View.GONE
    }

    /**
     * Re-requests the counts each time the screen comes back to the front. Values that changed
     * while another activity was open are then refreshed without a pull-to-refresh.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.cornerMarkNum()
        mPresenter.confirmOrderNum()
        mPresenter.getMessageCount()
    }

    //获取消息角标数量
    override fun cornerMarkNumSuc(cornerMarkNum: Int) {
        // Sets the launcher icon badge through JPush rather than a view inside this layout.
        JPushInterface.setBadgeNumber(activity, cornerMarkNum)
    }

    override fun confirmOrderNumSuc(cornerMarkNum: Int) {
        // INVISIBLE keeps the space of tv_num in the layout, while the text is reset to "0". For
        // example, 0 hides the badge and 3 shows "3".
        if (cornerMarkNum == 0) {
            requireView().findViewById<TextView>(R.id.tv_num).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_num).text = "0"
        } else {
            requireView().findViewById<TextView>(R.id.tv_num).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_num).text = cornerMarkNum.toString()
        }
    }

    override fun hasNewMessageNumSuc(num: Int) {
        // Posts a plain string on the default EventBus, for example num 5 gives "unreadnum5". A
        // subscriber must match the prefix and parse the number from the rest of the string.
        EventBus.getDefault().post("unreadnum" + num)//发送未读消息数量
    }
}
