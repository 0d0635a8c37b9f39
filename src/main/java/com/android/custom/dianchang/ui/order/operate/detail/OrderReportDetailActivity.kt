/*
 * Shows one work report: it reads an order id from the launching intent, asks the presenter to
 * fetch the report, and renders the result when the presenter calls back into getData. Text fields
 * go into a vertical list, and the report's images and attachments go into a shared picture area.
 */
package com.android.custom.dianchang.ui.order.operate.detail

import android.os.Bundle
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.CommonTextItemInfo
import com.android.custom.dianchang.bean.CommonTextItemInfoAdapter
import com.android.custom.dianchang.bean.OrderReport
import com.android.custom.dianchang.ui.order.view.PictureAndAttachArea
import com.android.custom.dianchang.widget.TopView
import com.android.custom.dianchang.widget.TypedVerticalListLayout

class OrderReportDetailActivity : BaseMVPActivity<OrderReportDetailPresenter>(), IReportDetailUI {

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_order_report_detail)

        // A missing extra yields -1, which is passed to the presenter as is.
        val orderId = intent.getLongExtra("order_id", -1L)
        mPresenter.getDetail(orderId)

        findViewById<TopView>(R.id.top_view)?.apply {
            setLeftImageClickListener { finishActivity() }
        }
    }

    /**
     * Called by the presenter on success; it builds three label/value rows, caps the first two at
     * one line and leaves the report time uncapped.
     */
    override fun getData(report: OrderReport) {
        val items = arrayListOf<CommonTextItemInfo>().apply {
            add(CommonTextItemInfo.create("工作内容", report.workCont, maxLine = 1))
            add(CommonTextItemInfo.create("备注", report.remark, maxLine = 1))

            add(CommonTextItemInfo.create("汇报时间", report.reportTime))
        }
        findViewById<TypedVerticalListLayout>(R.id.vll_order_report_detail)
            ?.setAdapter(CommonTextItemInfoAdapter(this, items))
        // Both lookups find the same view, and images and files are set on it in separate calls.
        findViewById<PictureAndAttachArea>(R.id.pic_and_attach)
            ?.setPictureList(report.fileData.imgs)
        findViewById<PictureAndAttachArea>(R.id.pic_and_attach)
            ?.setAttachList(report.fileData.files)
    }
}
