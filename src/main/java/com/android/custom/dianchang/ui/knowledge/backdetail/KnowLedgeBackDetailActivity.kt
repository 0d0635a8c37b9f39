/*
 * Shows one knowledge entry opened from KnowLedgeFragment. It reads the id and title extras from
 * the launching intent, shows the title in the top bar, and asks KnowLedgeBackPresenter to fetch
 * the detail. When the presenter calls getDataSuc, the returned HTML content is rendered in the
 * web view.
 */
package com.android.custom.dianchang.ui.knowledge.backdetail

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.Knowledge
import com.android.custom.dianchang.widget.webview.ProgressWebView

class KnowLedgeBackDetailActivity : BaseMVPActivity<KnowLedgeBackPresenter>(),IKnowLedgeBackDetailUI {

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_knb_detail)
        val middleground_id = intent.getStringExtra("middleground_id")
        var title=intent.getStringExtra("title")

        findViewById<TextView>(R.id.tv_top_view_title).text=title
        // The top bar's left image closes the screen; the ?. skips this when the layout has no
        // such view.
        findViewById<ImageView?>(R.id.iv_top_view_left_image)?.setOnClickListener { finishActivity() }
        mPresenter.getMiddleGround(middleground_id)
    }

    /**
     * 详情view填充
     */
    override fun getDataSuc(detail: Knowledge?) {
        // content holds HTML text, not a URL, so "#" and "%" in it are kept as they are.
        findViewById<ProgressWebView>(R.id.web_webview).loadDataWithBaseURL(null, detail?.content, "text/html", "utf-8", null)

    }
}
