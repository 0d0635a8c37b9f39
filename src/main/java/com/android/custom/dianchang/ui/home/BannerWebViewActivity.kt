/*
 * Shows a web page in a ProgressWebView, using the address and title from the launching intent's
 * "mUrl" and "mTitle" extras. Its inner client loads http and https links inside the view and
 * hands every other link to SystemAppInvoker.openBrowser.
 */
package com.android.custom.dianchang.ui.home

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.util.SystemAppInvoker
import com.android.custom.dianchang.widget.webview.ProgressWebView

class BannerWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_banner_webview)

        var url: String? = intent.getStringExtra("mUrl")
        var title = intent.getStringExtra("mTitle")

        findViewById<TextView>(R.id.tv_top_view_title).text = title

        findViewById<ImageView>(R.id.iv_top_view_left_image)
                ?.setOnClickListener {
                    finishActivity()
                }

        findViewById<ProgressWebView>(R.id.web_webview)
                ?.setWebViewClient(MyWebViewClient())

        findViewById<ProgressWebView>(R.id.web_webview).loadUrl(url)
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The prefix check is case-sensitive. A link such as "tel:123" fails both checks, so
            // it goes to openBrowser, and returning true stops the WebView from handling it.
            return if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url)
                false
            } else {
                //在浏览器中打开连接
                SystemAppInvoker.openBrowser(this@BannerWebViewActivity, url)
                true
            }
        }
    }

}
