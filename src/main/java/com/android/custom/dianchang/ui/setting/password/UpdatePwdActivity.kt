/*
 * Lets the user change their password from the title bar's right text. The tap reads the current,
 * new and confirm fields, checks them, and calls updateUserPwd through apiCallback while a loading
 * dialog shows. On success the stored user is cleared, the app goes back to its home activity and
 * this screen finishes.
 */
package com.android.custom.dianchang.ui.setting.password

import android.os.Bundle
import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager
import com.android.custom.dianchang.widget.ClearEditText
import com.android.custom.dianchang.widget.TopView

class UpdatePwdActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_pwd)
        findViewById<TopView>(R.id.top_view)?.setLeftImageClickListener {
            finishActivity()
        }
        findViewById<TopView>(R.id.top_view)?.setRightTextClickListener {
            val pwd = findViewById<ClearEditText>(R.id.et_pwd).text.toString()
            val newPwd = findViewById<ClearEditText>(R.id.et_new_pwd).text.toString()
            val confirmPwd = findViewById<ClearEditText>(R.id.et_confirm_pwd).text.toString()
            // If any of the three fields is empty, the tap does nothing: no toast and no request.
            if (pwd.isNotEmpty() && newPwd.isNotEmpty() && confirmPwd.isNotEmpty()) {
                if (newPwd != confirmPwd) {
                    ToastUtils.toastShort("两次填写的密码不一致")
                    // This leaves only the click lambda, before any dialog is shown or any request
                    // is sent.
                    return@setRightTextClickListener
                }
                showLoadingDialog(true)
                apiCallback({
                    ServiceFactory.getApiService(ApiService::class.java).updateUserPwd(pwd, newPwd)
                }, { success: Boolean ->
                    dismissLoadingDialog()
                    // A false result only closes the dialog, so the screen stays open for another
                    // try.
                    if (success) {
                        ToastUtils.toastShort("修改密码成功，请牢记")
                        UserManager.getInstance().clearUser()
                        App.backToHomeActivity()
                        finishActivity()
                    }
                }, null, {
                    // The fourth callback given to apiCallback also closes the dialog, so the
                    // dialog does not stay up when the success callback is not reached.
                    dismissLoadingDialog()
                }, null)
            }
        }
    }
}
