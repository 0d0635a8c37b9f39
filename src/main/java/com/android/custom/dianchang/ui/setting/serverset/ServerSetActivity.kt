package com.android.custom.dianchang.ui.setting.serverset

import android.os.Bundle
import android.view.View
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import unnamed.IServerSetUI
import unnamed.ServerSetPresenter

/**
 * 服务器设置
 */
class ServerSetActivity : BaseMVPActivity<ServerSetPresenter?>(), IServerSetUI, View.OnClickListener {

    /**
     * Only inflates the layout; no click listeners are attached here.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_serverset)
    }

    /**
     * No view ids are matched, so any click routed here does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
        }
    }
}
