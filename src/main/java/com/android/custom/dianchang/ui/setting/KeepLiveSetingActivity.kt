/*
 * Settings screen with three tappable rows that hand work off to keep-alive helpers. The first row
 * checks whether the app is already exempt from battery optimizations and either requests the
 * exemption or only shows a short toast. The second row calls KeepLiveManager's
 * goPointKeepLiveSetUi, and the third passes this activity to FloatWindowManager's
 * applyOrShowFloatWindow. Nothing is kept here: each tap queries the singleton managers again.
 */
package com.android.custom.dianchang.ui.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.CommonTextView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.service.keeplive.KeepLiveManager
import com.android.custom.dianchang.service.keeplive.flowwindow.FloatWindowManager
import com.android.custom.dianchang.util.ToastUtils

class KeepLiveSetingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keeplive_set)
        findViewById<TextView>(R.id.tv_top_view_title).text = "保活设置"
        findViewById<ImageView>(R.id.iv_top_view_left_image)?.setOnClickListener { finishActivity() }
        findViewById<CommonTextView>(R.id.tv_keeplive1).setOnClickListener {
            // The check runs on every tap, so once the exemption has been granted, later taps only
            // show the toast.
            if (!KeepLiveManager.getInstance().isIgnoringBatteryOptimizations(this)) {
                KeepLiveManager.getInstance().requestIgnoreBatteryOptimizations()
            } else {
                ToastUtils.toastShort("已经开启")
            }
        }
        findViewById<CommonTextView>(R.id.tv_keeplive2).setOnClickListener {
            KeepLiveManager.getInstance().goPointKeepLiveSetUi()
        }
        findViewById<CommonTextView>(R.id.tv_keeplive3).setOnClickListener {
            FloatWindowManager.getInstance().applyOrShowFloatWindow(this)
        }
    }
}
