/*
 * Edits and verifies the mail account settings: credentials, nickname, SMTP and IMAP hosts, ports
 * and SSL switches. onCreate pre-fills the form from MainApplication.config when one exists.
 * Tapping the confirm area reads every field and rejects the input if any text field is empty or
 * either port is not an integer. It then builds an EmailKit.Config and authenticates with it. Only
 * a successful authentication writes the values to a MicroKV store keyed by the current user id,
 * posts "email_set_suc" on the default EventBus and closes the screen. On failure the form stays
 * open with its input.
 */
package com.android.custom.dianchang.ui.email.set

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.android.custom.dianchang.MainApplication
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager
import com.smailnet.emailkit.EmailKit
import com.smailnet.microkv.MicroKV
import org.greenrobot.eventbus.EventBus

class EmailSetActivity : BaseActivity(), View.OnClickListener {
    /**
     * These fields hold the values read on confirm, because the asynchronous auth callback reads
     * them again when saving.
     */
    private var account: String? = null
    private var password: String? = null
    private var nickname: String? = null
    private var smtpHost: String? = null
    private var imapHost: String? = null
    private var smtpPort: String? = "0"
    private var imapPort: String? = null
    private var smtpSSL: Boolean = false
    private var imapSSL: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_set)

        //初始化顶部View;
        val tv_top_view_title = findViewById<TextView>(R.id.tv_top_view_title)
        tv_top_view_title.text = "设置"

        val tv_top_view_right_text = findViewById<TextView>(R.id.tv_top_view_right_text)
        tv_top_view_right_text.text = "确定"

        val rl_title_right = findViewById<RelativeLayout>(R.id.rl_title_right)
        rl_title_right.setOnClickListener(this)
        val iv_top_view_left_image = findViewById<ImageView>(R.id.iv_top_view_left_image)
        iv_top_view_left_image.setOnClickListener(this)
        //初始化其他个人信息：
        if (MainApplication.config != null) {
            findViewById<EditText>(R.id.activity_config_account_et).setText(MainApplication.config?.getAccount())
            findViewById<EditText>(R.id.activity_config_password_et).setText(MainApplication.config?.getPassword())
            findViewById<EditText>(R.id.activity_config_nickname_et).setText(MainApplication.config?.getNickName())
            findViewById<EditText>(R.id.activity_config_smtp_host_et).setText(MainApplication.config?.getSMTPHost())
            findViewById<EditText>(R.id.activity_config_imap_host_et).setText(MainApplication.config?.getIMAPHost())
            // Inside the null check config is present, so the port's toString yields its number
            // rather than "null".
            findViewById<EditText>(R.id.activity_config_smtp_port_et).setText(MainApplication.config?.getSMTPPort().toString())
            findViewById<EditText>(R.id.activity_config_imap_port_et).setText(MainApplication.config?.getIMAPPort().toString())
            // Comparing with true turns the nullable result into a plain Boolean, so a missing
            // value leaves the switch off.
            findViewById<Switch>(R.id.activity_config_smtp_ssl_switch).isChecked = MainApplication.config?.getSMTPSSL() == true
            findViewById<Switch>(R.id.activity_config_imap_ssl_switch).isChecked = MainApplication.config?.getIMAPSSL() == true
        }
    }

    /**
     * Registered on both the back image and the confirm area; other views fall through with no
     * action.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_top_view_left_image -> {
                finish() //返回
            }
            R.id.rl_title_right ->{
                account = (findViewById<EditText>(R.id.activity_config_account_et)).getText().toString()
                password = (findViewById<EditText>(R.id.activity_config_password_et)).getText().toString()
                nickname = (findViewById<EditText>(R.id.activity_config_nickname_et)).getText().toString()
                smtpHost = (findViewById<EditText>(R.id.activity_config_smtp_host_et)).getText().toString()
                imapHost = (findViewById<EditText>(R.id.activity_config_imap_host_et)).getText().toString()
                smtpPort = (findViewById<EditText>(R.id.activity_config_smtp_port_et)).getText().toString()
                imapPort = (findViewById<EditText>(R.id.activity_config_imap_port_et)).getText().toString()
                smtpSSL = (findViewById<Switch>(R.id.activity_config_smtp_ssl_switch)).isChecked()
                imapSSL = (findViewById<Switch>(R.id.activity_config_imap_ssl_switch)).isChecked()
                // Emptiness is checked first, so a blank port is reported here rather than as an
                // invalid port.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(smtpHost) || TextUtils.isEmpty(imapHost) || TextUtils.isEmpty(smtpPort) || TextUtils.isEmpty(imapPort)) {
                    ToastUtils.toastShort("请填写完整上面的内容")
                    return
                }
                // "993" passes; "99a" or a value beyond the Int range, such as "99999999999",
                // gives null and is rejected, which also makes the later parsing safe.
                if (smtpPort?.toIntOrNull() == null || imapPort?.toIntOrNull() == null) {
                    ToastUtils.toastShort("请填写正确的端口")
                    return
                }
                // The loading dialog stays up until one of the auth callbacks dismisses it.
                showLoadingDialog(false)
                val config = EmailKit.Config()
                    .setAccount(account)
                    .setPassword(password)
                    .setNickName(nickname)
                    .setSMTP(smtpHost, smtpPort?.toInt()!!, smtpSSL)
                    .setIMAP(imapHost, Integer.parseInt(imapPort!!), imapSSL)
                // The settings are verified against the servers before anything is persisted, so a
                // failing configuration never overwrites the saved one.
                EmailKit.auth(config, object : EmailKit.GetAuthCallback {
                    override fun onSuccess() {

                        // Appending the user id gives each signed-in user a separate store; ports
                        // are stored as Int and the SSL flags as Boolean.
                        MicroKV.customize("config" + UserManager.getInstance().user.id, true)
                            .setKV("account", account)
                            .setKV("password", password)
                            .setKV("nickname", nickname)
                            .setKV("smtp_host", smtpHost)
                            .setKV("imap_host", imapHost)
                            .setKV("smtp_port", Integer.parseInt(smtpPort!!))
                            .setKV("imap_port", Integer.parseInt(imapPort!!))
                            .setKV("smtp_ssl", smtpSSL)
                            .setKV("imap_ssl", imapSSL)
                            .save()
                        // Posted before finish so subscribers learn of the new settings while this
                        // screen closes.
                        EventBus.getDefault().post("email_set_suc")
                        dismissLoadingDialog()
                        ToastUtils.toastShort("邮箱验证成功")
                        finish()
                    }

                    // Only the dialog is dismissed; the entered values stay in the form for
                    // correction.
                    override fun onFailure(errMsg: String) {
                        dismissLoadingDialog()
                        ToastUtils.toastShort("邮箱验证失败:请检查配置项")
                    }
                })
            }


        }
    }
}
