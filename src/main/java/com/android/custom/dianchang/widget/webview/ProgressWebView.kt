/*
 * WebView that adds a full-width, 6 px tall horizontal ProgressBar as its own child, turns on
 * JavaScript, and installs a WebChromeClient that feeds each load progress value into the bar.
 */
package com.android.custom.dianchang.widget.webview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * A WebView with a thin progress bar along its top while a page loads.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private val mProgressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        mProgressBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6)
        addView(mProgressBar)
        settings.javaScriptEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mProgressBar.progress = newProgress
                // The bar hides at 100. A later lower value, as when a new page starts loading,
                // shows it again.
                mProgressBar.visibility = if (newProgress >= 100) GONE else VISIBLE
            }
        }
    }
}
