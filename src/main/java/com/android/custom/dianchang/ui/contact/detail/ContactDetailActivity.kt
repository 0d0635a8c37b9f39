/*
 * Shows one contact's details and lets the user dial or email that contact. onCreateExecute reads
 * the id from the launching intent, wires the title bar and the phone and email rows, then asks
 * the presenter to load the contact. getContactDetailSuc stores the result in mContactDeatail and
 * fills the views. The phone and email handlers read that stored value, so before the load
 * finishes they see null fields.
 */
package com.android.custom.dianchang.ui.contact.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.android.custom.dianchang.MainApplication
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.ContactDetail
import com.android.custom.dianchang.ui.email.send.EmailSendActivity
import com.android.custom.dianchang.util.AppUtil
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.widget.glide.GlideUtils

import kotlinx.android.synthetic.main.activity_contact_detail.*

class ContactDetailActivity : BaseMVPActivity<ContactDetailPresenter>(), IContactDetailUI
{
    var mContactDeatail: ContactDetail? = null

    override fun onCreateExecute(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.activity_contact_detail)
        // The id is read from the order_id extra, so callers must put it under that key.
        var contactId: String = intent.getStringExtra("order_id")
        tv_top_view_title.text = "个人详情"
        iv_top_view_left_image?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                finishActivity()
            }
        })

        tv_phone.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Opens the dialer with the number filled in instead of placing the call directly.
                val data: Uri = Uri.parse("tel:" + mContactDeatail?.mobile)
                val intent = Intent(Intent.ACTION_DIAL, data)
                startActivity(intent)
            }
        })

        tv_email.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // Sending needs MainApplication.config to be set; when it is not, a toast asks the
                // user to set up a mailbox and nothing opens.
                if(MainApplication.config==null)
                {
                    ToastUtils.toastShort("请先设置邮箱")
                }
                else
                {
                    val intent = Intent(this@ContactDetailActivity, EmailSendActivity::class.java)
                    intent.putExtra("EMAIL_SEND_FROM", "ContactDetailActivity")
                    // Passes the contact's address as EMAIL_DETAIL_SENDER, and EMAIL_SEND_FROM
                    // names this screen for EmailSendActivity.
                    intent.putExtra("EMAIL_DETAIL_SENDER",mContactDeatail?.email+"")
                    startActivity(intent)
                }
            }
        })

        mPresenter.getContact(contactId + "")
    }


    override fun getContactDetailSuc(mDeatail: ContactDetail?)
    {
        mContactDeatail = mDeatail
        // Appending an empty string turns a null field into the text "null" before getEmptyShow
        // receives it.
        tv_realname.text = AppUtil.getEmptyShow(mDeatail?.realName + "")
        tv_user_company.text = AppUtil.getEmptyShow(mDeatail?.company + "")
        tv_phone?.setLeftBottomString(AppUtil.getEmptyShow(mDeatail?.mobile + ""))
        tv_email?.setLeftBottomString(AppUtil.getEmptyShow(mDeatail?.email + ""))

        tv_part?.setLeftBottomString(AppUtil.getEmptyShow(mDeatail?.department + ""))
        tv_job?.setLeftBottomString(AppUtil.getEmptyShow(mDeatail?.post + ""))

        GlideUtils.loadCircleCrop(this@ContactDetailActivity, iv_head, mDeatail?.photo,R.mipmap.icon_head)

    }

}
