/*
 * Shows the login form and checks the account, the password and the privacy agreement before
 * passing the credentials to LoginPresenter. The presenter calls back into loginSuccess, which
 * opens the main screen. The other listeners only change this screen: clearing the account field,
 * showing or masking the password, opening the privacy page and answering the forgotten-password
 * link.
 */
package com.android.custom.dianchang.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.android.custom.dianchang.MainActivity
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.ui.home.BannerWebViewActivity
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager
import com.android.custom.dianchang.widget.EmojiEditText
import com.android.custom.dianchang.widget.FunctionTextView

class LoginActivity : BaseMVPActivity<LoginPresenter>(), ILoginUI {

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login)
        // Stored user data is cleared every time this screen is created, before any input is
        // taken.
        UserManager.getInstance().clearUser()

        // 登录
        findViewById<FunctionTextView?>(R.id.tv_login)?.setOnClickListener {
            // The checks run in order and only the first failing one shows a toast; for example,
            // an empty account with an empty password shows only the account prompt.
            val account = findViewById<EmojiEditText?>(R.id.tv_account)?.text.toString()
            val password = findViewById<EmojiEditText?>(R.id.et_pwd)?.text.toString()
            if (account.isEmpty()) {
                ToastUtils.toastShort("请输入账号")
            } else if (password.isEmpty()) {
                ToastUtils.toastShort("请输入密码")
            } else if (!findViewById<CheckBox>(R.id.is_agree_ctc).isChecked) {
                ToastUtils.toastShort("请同意隐私政策")
            } else {
                // The presenter shows and dismisses the loading dialog itself, so this listener
                // only forwards the trimmed-free raw field text.
                mPresenter.login(account, password)
            }
        }

        // 清空账号
        findViewById<ImageView?>(R.id.iv_clean_phone)?.setOnClickListener {
            // Emptying the field also fires the account watcher below, which hides the clear icon
            // as well.
            findViewById<EmojiEditText?>(R.id.tv_account)?.setText("")
            findViewById<ImageView?>(R.id.iv_clean_phone)?.visibility = View.GONE
        }

        // 隐私政策
        findViewById<TextView?>(R.id.service_and_privacy_ctc)?.setOnClickListener {
            val intent = Intent(this@LoginActivity, BannerWebViewActivity::class.java)
            // The target screen receives the page address and title under the keys mUrl and
            // mTitle.
            intent.putExtra("mUrl", "http://www.app-vendor.example/static/privacy.html")
            intent.putExtra("mTitle", "隐私政策")
            startActivity(intent)
        }

        // 显示密码
        findViewById<CheckBox?>(R.id.cbDisplayPassword)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again when the box is unchecked.
                findViewById<EmojiEditText>(R.id.et_pwd)
                    .transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EmojiEditText>(R.id.et_pwd)
                    .transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        // 监听输入账号
        findViewById<EmojiEditText?>(R.id.tv_account)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Reads the field again rather than the editable argument; the clear icon is visible
            // only while the account text is non-empty.
            override fun afterTextChanged(editable: Editable) {
                if (findViewById<EmojiEditText>(R.id.tv_account).text.toString().isNotEmpty())
                    findViewById<ImageView?>(R.id.iv_clean_phone)?.visibility = View.VISIBLE
                else findViewById<ImageView?>(R.id.iv_clean_phone)?.visibility = View.GONE
            }
        })

        // 忘记密码
        findViewById<TextView?>(R.id.tv_update_pwd)?.setOnClickListener {
            // There is no in-app reset flow; the user only gets a toast.
            ToastUtils.toastShort("联系管理员修改")
        }
    }

    /**
     * Reached only after the presenter has saved the user info; opens the main screen and then
     * closes this one through the base class.
     */
    override fun loginSuccess() {
        startActivity(Intent(this, MainActivity::class.java))
        finishActivity()
    }
}
