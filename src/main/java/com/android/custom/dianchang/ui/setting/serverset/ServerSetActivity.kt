/*
 * Lets the user enter a server address and save it with UrlManager.setDebugUrl. On open, the
 * field's hint shows UrlManager.getApiUrl(). Saving shows a toast and closes the screen.
 */
package com.android.custom.dianchang.ui.setting.serverset

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.android.custom.dianchang.R
import com.android.custom.dianchang.api.UrlManager
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.util.ToastUtils

/**
 * 服务器设置
 */
class ServerSetActivity : BaseMVPActivity<ServerSetPresenter?>(), IServerSetUI, View.OnClickListener {

    /**
     * Shows the address in use as the field's hint.
     */
    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_serverset)
        findViewById<EditText>(R.id.et_server_url).hint = UrlManager.getApiUrl()
        findViewById<View>(R.id.btn_save).setOnClickListener(this)
    }

    /**
     * An empty field keeps the stored address.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_save -> {
                // The text is trimmed, so input of only spaces is passed as an empty string.
                UrlManager.setDebugUrl(findViewById<EditText>(R.id.et_server_url).text.toString().trim())
                // The toast reads the address back from UrlManager, not from the field.
                ToastUtils.toastShort("已保存：" + UrlManager.getApiUrl())
                finish()
            }
        }
    }
}
