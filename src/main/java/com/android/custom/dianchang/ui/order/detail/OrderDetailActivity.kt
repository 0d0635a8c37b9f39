/*
 * Shows one order's details, using the order id and status passed in the intent, and sets the top
 * bar's right-hand action to fit that status. The presenter's getOrderDetail answers through the
 * getData callback, which fills the views and stores the order for the operation menu. Confirming
 * goes through the presenter; on success the screen requests the badge count, posts an
 * OrderRefreshEvent and closes. The activity is registered with EventBus from onCreateExecute
 * until onDestroy, so any OrderRefreshEvent received in that time also closes it.
 */
package com.android.custom.dianchang.ui.order.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.CommonTextItemInfo
import com.android.custom.dianchang.bean.CommonTextItemInfoAdapter
import com.android.custom.dianchang.bean.Order
import com.android.custom.dianchang.ui.order.OrderConstant
import com.android.custom.dianchang.ui.order.OrderRefreshEvent
import com.android.custom.dianchang.ui.order.operate.OrderOperateActivity
import com.android.custom.dianchang.ui.order.operate.list.OrderReportListActivity
import com.android.custom.dianchang.ui.order.view.PersonArea
import com.android.custom.dianchang.ui.order.view.PictureAndAttachArea
import com.android.custom.dianchang.util.DateUtils
import com.android.custom.dianchang.widget.TopView
import com.android.custom.dianchang.widget.TypedVerticalListLayout
import com.android.custom.dianchang.widget.popupwindow.OrderOperatePopView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description: 订单详情
 */

class OrderDetailActivity : BaseMVPActivity<OrderDetailPresenter>(), IOrderDetailUI {
    /**
     * Set only in getData, so it stays null until the detail has loaded, and menu choices made
     * before then do nothing.
     */
    private var mOrder: Order? = null
    /**
     * Built on the first tap of the more icon and then reused.
     */
    private var mPopupWindow: BasePopupView? = null
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_order_detail)
        registerEventBus()
        findViewById<TopView?>(R.id.top_view)?.setLeftImageClickListener {
            finishActivity()
        }
        // Both extras are required: -1 marks a missing value, and the method returns before any
        // request, leaving only the back button wired.
        val orderStatus = intent.getIntExtra("status_order", -1)
        if (orderStatus == -1) {
            return
        }
        val orderId = intent.getIntExtra("order_id", -1)
        if (orderId == -1) {
            return
        }

        // A status other than these three leaves the right side of the top bar unset, but the
        // detail is still loaded.
        when (orderStatus) {
            OrderConstant.status_order_wait_confirm -> {//待确认，只显示确认按钮
                findViewById<TopView?>(R.id.top_view)?.apply {
                    setRightText("确认")
                    // The result of confirmOrder comes back through confirmOrderSuccess.
                    setRightTextClickListener { mPresenter.confirmOrder(orderId) }
                }
            }
            OrderConstant.status_order_ing -> { //待处理，点击显示操作菜单
                findViewById<TopView?>(R.id.top_view)?.apply {
                    setRightImageDrawable(resources.getDrawable(R.mipmap.icon_more))
                    setRightImageClickListener { view ->
                        showPopView(view)
                    }
                }
            }
            OrderConstant.status_order_finish -> {  //显示汇报按钮，点击显示历史汇报
                findViewById<TopView?>(R.id.top_view)?.apply {
                    setRightText("汇报记录")
                    setRightTextClickListener {
                        startActivity(
                            Intent(
                                this@OrderDetailActivity,
                                OrderReportListActivity::class.java
                            ).apply {
                                putExtra("order_id", orderId)
                            }
                        )
                    }
                }
            }
        }
        // Runs for every valid status; the data arrives later through getData.
        mPresenter.getOrderDetail(orderId)
    }

    /**
     * The popup is anchored to the view given on the first call, and later calls show that same
     * instance again.
     */
    private fun showPopView(view: View) {
        if (mPopupWindow == null) {
            // The menu callback reads mOrder when an item is tapped, not when the popup is built,
            // so it uses the latest loaded order and passes the tapped index on as the chosen
            // operation.
            mPopupWindow = XPopup.Builder(this)
                .atView(view)
                .popupAnimation(PopupAnimation.ScrollAlphaFromRightTop)
                .asCustom(OrderOperatePopView(this) { index ->
                    mOrder?.let {
                        //跳转操作详情
                        startActivity(
                            Intent(
                                this@OrderDetailActivity,
                                OrderOperateActivity::class.java
                            ).apply {
                                putExtra("order_id", it.id)
                                putExtra("power_name", it.powerName)
                                putExtra("index", index)
                            }
                        )
                        mPopupWindow?.dismiss()
                    }
                })
            mPopupWindow?.show()
        } else if (mPopupWindow != null) {
            mPopupWindow?.show()
        }
    }

    /**
     * Called by the presenter with the loaded order; lookups that return null are skipped, so a
     * layout lacking a view does not stop the rest.
     */
    override fun getData(order: Order) {
        mOrder = order


        findViewById<TextView>(R.id.tv_station_name)?.text = order.powerName
        findViewById<TextView>(R.id.tv_station_address)?.text = order.address

        //作业时间
        val orderTimeList = arrayListOf<CommonTextItemInfo>()
        // Both times are formatted with the YYYY_MM_DD pattern, so only the date part is shown.
        orderTimeList.add(
            CommonTextItemInfo.create(
                "出发时间：",
                DateUtils.getTimeStr(DateUtils.YYYY_MM_DD, order.sendTime)
            )
        )
        orderTimeList.add(
            CommonTextItemInfo.create(
                "进厂时间：",
                DateUtils.getTimeStr(DateUtils.YYYY_MM_DD, order.intoTime)
            )
        )
        findViewById<TypedVerticalListLayout>(R.id.vll_order_detail_time)
            ?.setAdapter(CommonTextItemInfoAdapter(this, orderTimeList))
        //作业编号
        val orderNumberList = arrayListOf<CommonTextItemInfo>()
        orderNumberList.add(CommonTextItemInfo.create("IP编号：", order.ipNumber))
        orderNumberList.add(CommonTextItemInfo.create("立项号：", order.projectNo))
        orderNumberList.add(CommonTextItemInfo.create("隧道号：", order.projectNo))

        findViewById<TypedVerticalListLayout>(R.id.vll_order_detail_number)
            ?.setAdapter(CommonTextItemInfoAdapter(this, orderNumberList))

        //工作情况
        findViewById<TextView>(R.id.tv_order_detail_station).text =  order.stationCase
        //作业组成员
        findViewById<PersonArea?>(R.id.area_person)?.setData(order)

        //图片附件
        findViewById<PictureAndAttachArea?>(R.id.area_pic_attach)?.setPictureList(order.fileData.imgs)
        //附件查看
        findViewById<PictureAndAttachArea?>(R.id.area_pic_attach)?.setAttachList(order.fileData.files)

    }

    /**
     * The badge request starts before the screen closes, and its result is handled in
     * cornerMarkNumSuc.
     */
    override fun confirmOrderSuccess() {
        mPresenter.cornerMarkNum()
        // Posts a refresh event carrying 1 to every EventBus subscriber.
        EventBus.getDefault().post(OrderRefreshEvent.create(1))
        finishActivity()
    }

    override fun cornerMarkNumSuc(cornerMarkNum: Int) {
        // Sets the app icon badge through JPush to the count the presenter returned.
        JPushInterface.setBadgeNumber(baseContext, cornerMarkNum)
    }

    /**
     * Any OrderRefreshEvent, whatever value it carries, closes this screen, and it is delivered on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(orderRefreshEvent: OrderRefreshEvent) {
        finishActivity()
    }

    /**
     * Balances the registerEventBus call made in onCreateExecute.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }
}
