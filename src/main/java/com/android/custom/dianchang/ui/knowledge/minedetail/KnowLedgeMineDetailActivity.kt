/*
 * Shows one published knowledge entry. onCreateExecute reads the "title" and "middleground_id"
 * extras, puts the title in the header and asks the presenter to fetch the entry by id. The
 * presenter calls back getDataSuc, which fills the text fields and the picture and attachment
 * area.
 */
package com.android.custom.dianchang.ui.knowledge.minedetail

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.MiddleDetail
import com.android.custom.dianchang.ui.order.view.PictureAndAttachArea
import com.android.custom.dianchang.util.Logger

class KnowLedgeMineDetailActivity : BaseMVPActivity<KnowLedgeMineDetailPresenter>(), IKnowLedgeMineDetailUI {

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_knm_detail)
        findViewById<TextView>(R.id.tv_top_view_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.setOnClickListener { finishActivity() }
        // This is the id KnowLedgeMineListActivity puts under "middleground_id" when a list item
        // is tapped.
        val id = intent.getStringExtra("middleground_id")
        mPresenter.getMiddleGround(id)
    }

    /**
     * The presenter calls this only on a successful response. A null data leaves each text field
     * with null text, which a TextView shows as empty.
     */
    override fun getDataSuc(data: MiddleDetail?) {
        findViewById<TextView>(R.id.tv_title).setText(data?.powerName)
        findViewById<TextView>(R.id.tv_time).setText(data?.appearTime)
        findViewById<TextView>(R.id.tv_phe).text = data?.phenomenon
        findViewById<TextView>(R.id.tv_rea).text = data?.cause
        findViewById<TextView>(R.id.tv_slove).text = data?.solveWay
        findViewById<TextView>(R.id.tv_remark).text = data?.remark
        findViewById<TextView>(R.id.tv_pubp).text = data?.userName
        Logger.d("order?.createTime" + data?.createTime)
        // Adding "" turns createTime into a String. A null createTime, or null data, shows as
        // the word null.
        findViewById<TextView>(R.id.tv_pubt).text = data?.createTime + ""

        // Pictures and attachments are set separately, each only when its list is non-null, so one
        // can be shown without the other.
        data?.fileData?.imgs?.let {
            findViewById<PictureAndAttachArea>(R.id.pic_and_attach)?.setPictureList(it)
        }

        data?.fileData?.files?.let {
            findViewById<PictureAndAttachArea>(R.id.pic_and_attach)?.setAttachList(it)
        }
    }
}
