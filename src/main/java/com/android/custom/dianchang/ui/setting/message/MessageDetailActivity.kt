/*
 * Shows one message, fetched by the integer id from the intent. The WebView is configured first,
 * and then getMessageDetail loads asynchronously; its title fills the header and its HTML content
 * fills the page. The loaded content is kept in mContent so that leaving the screen can post a
 * MessageRefreshEvent, which MessageListActivity handles by requesting its list again.
 */
package com.android.custom.dianchang.ui.setting.message

import android.os.Bundle
import android.webkit.WebView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.widget.TopViewLeftTitle
import org.greenrobot.eventbus.EventBus

/**
 * 消息详情
 */
class MessageDetailActivity : BaseActivity() {

    /**
     * Starts empty and is set only by a successful response, so it also serves as the "content was
     * loaded" flag read in onBackPressed.
     */
    private var mContent: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        val id = intent.getIntExtra("id", -1)
        // When the id extra is missing, nothing is configured or requested and the back-arrow
        // listener is never set.
        if (id == -1) {
            return
        }
        findViewById<TopViewLeftTitle>(R.id.top_view)?.setLeftImageClickListener { onBackPressed() }
        val settings = findViewById<WebView>(R.id.webView)?.settings
        settings?.loadsImagesAutomatically = true
        settings?.javaScriptEnabled = true
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        settings?.setSupportZoom(true)
        settings?.builtInZoomControls = true
        settings?.displayZoomControls = false
        findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.webView).setInitialScale(25)
        settings?.defaultTextEncodingName = "utf-8"

        apiCallback({
            ServiceFactory.getApiService(ApiService::class.java).getMessageDetail(id)
        }, onResponse = {
            mContent = it.content
            findViewById<TopViewLeftTitle>(R.id.top_view)?.setTitle(it.title)
            findViewById<WebView>(R.id.webView)?.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null)
        }, onError = {})
    }

    /**
     * Example: a response with empty content leaves mContent empty, so no refresh event is posted
     * and the list is not reloaded.
     */
    override fun onBackPressed() {
        if (!mContent.isNullOrEmpty()) {
            EventBus.getDefault().post(MessageRefreshEvent.create())
        }
        super.onBackPressed()
    }
}
