/*
 * Composes an SMTP mail. onCreate sets the title from the opening screen and prefills the
 * recipient, onClick routes the title buttons and the two pickers, and onActivityResult feeds the
 * picker results back. Picked attachment URIs collect in mPaths, which is handed to FileAdapter at
 * creation, and each change to it is followed by notifyDataSetChanged. send checks the account
 * config and the recipient, turns each URI into a file on a Draft, and gives the draft to
 * EmailKit's SMTP service, closing the screen only when the send succeeds.
 */
package com.android.custom.dianchang.ui.email.send

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.MainApplication
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.ui.contact.ContactChooseActivity
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.email.EmailUtils
import com.smailnet.emailkit.Draft
import com.smailnet.emailkit.EmailKit

import java.io.File

/**
 * Writes and sends a mail over SMTP: recipient typed or picked from the contacts, subject, body
 * and attachments. "EMAIL_SEND_FROM" names the opening screen; "EMAIL_DETAIL_SENDER" is the
 * address to write to (the text "null" when the caller had none).
 */
class EmailSendActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val REQUEST_CONTACT = 1001
        const val REQUEST_ATTACHMENT = 1002
    }

    /**
     * Attachment URIs in pick order, each at most once, because both adds in onActivityResult skip
     * a URI already present.
     */
    private val mPaths = ArrayList<Uri>()
    private var mAdapter: FileAdapter? = null
    private var mFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_send)
        mFrom = intent.getStringExtra("EMAIL_SEND_FROM")
        // A missing extra is null, which differs from "EmailDetailActivity", so the compose title
        // 写邮件 shows; only that exact value gives the reply title 回复邮件.
        findViewById<TextView>(R.id.tv_top_view_title).text = if (mFrom == "EmailDetailActivity") "回复邮件" else "写邮件"
        findViewById<TextView>(R.id.tv_top_view_right_text).text = "发送"
        findViewById<ImageView>(R.id.iv_top_view_left_image).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_title_right).setOnClickListener(this)
        findViewById<View>(R.id.tv_choose_contact).setOnClickListener(this)
        findViewById<View>(R.id.tv_add_attachment).setOnClickListener(this)

        val sender = intent.getStringExtra("EMAIL_DETAIL_SENDER")
        // TextUtils.isEmpty covers both null and "", and the literal text "null" is skipped as
        // well, leaving the field blank.
        if (!TextUtils.isEmpty(sender) && sender != "null") {
            findViewById<EditText>(R.id.et_email_to).setText(sender)
        }

        mAdapter = FileAdapter(this, mPaths, object : FileAdapter.ImageAdapterListener {
            override fun onItemDelete(path: Uri) {
                // Removal by equality drops the one matching entry, since mPaths holds no
                // duplicates.
                mPaths.remove(path)
                mAdapter!!.notifyDataSetChanged()
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.rv_email_attachment)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_top_view_left_image -> finishActivity()
            R.id.rl_title_right -> send()
            R.id.tv_choose_contact ->
                startActivityForResult(Intent(this, ContactChooseActivity::class.java), REQUEST_CONTACT)
            R.id.tv_add_attachment -> {
                // Any MIME type, openable documents only; EXTRA_ALLOW_MULTIPLE lets the picker
                // return several files through clipData, which onActivityResult reads.
                val pick = Intent(Intent.ACTION_GET_CONTENT)
                    .setType("*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                try {
                    startActivityForResult(pick, REQUEST_ATTACHMENT)
                } catch (e: ActivityNotFoundException) {
                    ToastUtils.toastShort("无法选择文件")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result without an Intent is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CONTACT -> {
                val email = data.getStringExtra("SELECT_EMAIL")
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.toastShort("该联系人没有邮箱")
                    return
                }
                // A picked address is added to the ones already typed.
                val to = findViewById<EditText>(R.id.et_email_to)
                val current = to.text.toString().trim()
                to.setText(if (current.isEmpty()) email else "$current,$email")
            }
            REQUEST_ATTACHMENT -> {
                val clip = data.clipData
                // A multi-select arrives in clipData and a single pick in data.data; items without
                // a URI are skipped.
                if (clip != null) {
                    for (i in 0 until clip.itemCount) {
                        clip.getItemAt(i).uri?.let { if (!mPaths.contains(it)) mPaths.add(it) }
                    }
                } else {
                    data.data?.let { if (!mPaths.contains(it)) mPaths.add(it) }
                }
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun send() {
        val config = MainApplication.config
        // With no account configured nothing is sent and the screen stays open.
        if (config == null) {
            ToastUtils.toastShort("请先设置邮箱")
            return
        }
        // The trimmed field goes to setTo as typed, so comma-joined addresses from the contact
        // picker pass through unchanged.
        val to = findViewById<EditText>(R.id.et_email_to).text.toString().trim()
        if (TextUtils.isEmpty(to)) {
            ToastUtils.toastShort("请填写收件人")
            return
        }
        val draft = Draft()
            .setTo(to)
            .setSubject(findViewById<EditText>(R.id.et_email_subject).text.toString())
            .setText(findViewById<EditText>(R.id.et_email_content).text.toString())
        // Every URI is resolved before anything is sent; one that yields no file path aborts the
        // whole send before the loading dialog appears.
        for (uri in mPaths) {
            val path = EmailUtils.getRealPathFromURI(this, uri)
            if (path == null) {
                ToastUtils.toastShort("无法读取附件")
                return
            }
            draft.addAttachment(File(path))
        }
        // The loading dialog opened here is dismissed in both callbacks below.
        showLoadingDialog(false)
        EmailKit.useSMTPService(config).send(draft, object : EmailKit.GetSendCallback {
            override fun onSuccess() {
                dismissLoadingDialog()
                ToastUtils.toastShort("发送成功")
                finish()
            }

            // On failure the screen stays open with its inputs, so the user can send again.
            override fun onFailure(errMsg: String) {
                dismissLoadingDialog()
                ToastUtils.toastShort("发送失败:$errMsg")
            }
        })
    }
}
