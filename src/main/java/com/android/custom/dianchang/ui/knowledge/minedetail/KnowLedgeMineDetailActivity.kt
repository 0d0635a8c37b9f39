package com.android.custom.dianchang.ui.knowledge.minedetail

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.MiddleDetail
import com.android.custom.dianchang.ui.order.view.PictureAndAttachArea
import com.android.custom.dianchang.util.Logger

import unnamed.IKnowLedgeMineDetailUI

class KnowLedgeMineDetailActivity : BaseMVPActivity<KnowLedgeMineDetailPresenter>(), IKnowLedgeMineDetailUI {

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_knm_detail)
        val tvTitle = findViewById<TextView>(R.id.tv_top_view_title)
        tvTitle.text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.setOnClickListener { finishActivity() }
        // This key must match the extra that KnowLedgeMineListActivity.onItemClick puts.
        val id = intent.getStringExtra("middleground_id")
        mPresenter.getMiddleGround(id)
    }

    /**
     * Called on success. A null data clears every text view, and leaves the picture and attachment
     * area unchanged.
     */
    override fun getDataSuc(data: MiddleDetail?) {
        val order = data
        findViewById<TextView>(R.id.tv_title).setText(order?.powerName)
        findViewById<TextView>(R.id.tv_time).setText(order?.appearTime)
        findViewById<TextView>(R.id.tv_phe).text = order?.phenomenon
        findViewById<TextView>(R.id.tv_rea).text = order?.cause
        findViewById<TextView>(R.id.tv_slove).text = order?.solveWay
        findViewById<TextView>(R.id.tv_remark).text = order?.remark
        findViewById<TextView>(R.id.tv_pubp).text = order?.userName
        Logger.d("order?.createTime" + order?.createTime)
        // Adding "" turns createTime into a String. A null createTime, or a null order, shows as
        // the word null.
        findViewById<TextView>(R.id.tv_pubt).text = order?.createTime + ""

        // Pictures and attachments share one PictureAndAttachArea. Each list is set only when it
        // is present.
        order?.fileData?.imgs?.let {
            findViewById<PictureAndAttachArea>(R.id.pic_and_attach)?.setPictureList(it)
        }

        order?.fileData?.files?.let {
            findViewById<PictureAndAttachArea>(R.id.pic_and_attach)?.setAttachList(it)
        }
    }
}
