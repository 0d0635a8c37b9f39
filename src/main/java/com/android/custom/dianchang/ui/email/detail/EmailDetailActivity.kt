/*
 * Shows one email: the sender's avatar letter, name and date, the body in a WebView, and a
 * tappable list of attachments. onCreate reads the intent extras, looks up the stored LocalMsg and
 * opens the IMAP folder, then calls initData. initData picks one of two paths. If the message is
 * already cached, it renders the stored text and rebuilds the attachment rows from the saved
 * LocalFile records. Otherwise it fetches the Message by uid, saves its body into localMsg, and
 * records each attachment as a LocalFile. The fields folder, uid and localMsg are shared by every
 * path, and folder is assigned before initData runs.
 */
package com.android.custom.dianchang.ui.email.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.MainApplication
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.email.bean.AttachmentItem
import com.android.custom.dianchang.email.bean.LocalFile
import com.android.custom.dianchang.email.bean.LocalMsg
import com.android.custom.dianchang.ui.email.send.EmailSendActivity
import com.android.custom.dianchang.util.DownLoadFileUtil
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.email.EmailUtils
import com.smailnet.emailkit.EmailKit
import com.smailnet.emailkit.Folder
import com.smailnet.emailkit.Message

import java.io.File

import org.litepal.LitePal

class EmailDetailActivity : BaseActivity() {

    /**
     * Set in onCreate from the IMAP service. Each server fetch goes through folder?.getMsg, so a
     * null folder quietly skips the fetch.
     */
    var folder: Folder? = null
    /**
     * Becomes -1 when the "uid" extra is missing. It is used both for the local lookup and for
     * server fetches.
     */
    var uid: Long = 0L
    /**
     * The locally stored record for this email. When isCached is true, the body and attachments
     * come from it rather than the server. The fetch path updates it and saves it.
     */
    private var localMsg: LocalMsg? = null

    companion object {
        /**
         * Wraps the body in a full HTML page with a device-width viewport so the WebView fits the
         * screen. Only "text/html" is inserted raw. Any other type, including null, is
         * HTML-escaped inside a size-3 font tag, so the text "a<b" shows literally. A null body is
         * inserted as the text "null" in both branches.
         */
        private fun adaptScreen(dataStr: String?, type: String?): String {
            var result: String = ""
            if (type == "text/html") {
                result = ("<html>\n"
                        + "<head>\n"
                        + "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
                        + "</head>\n"
                        + "<body>\n" + dataStr
                        + "</body>\n"
                        + "</html>")
            } else {
                result = ("<html>\n"
                        + "<head>\n"
                        + "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
                        + "</head>\n"
                        + "<body>\n"
                        + "<font size=\"3\">" + TextUtils.htmlEncode(dataStr.toString()) + "</font>\n"
                        + "</body>\n"
                        + "</html>")
            }
            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_detail)
        findViewById<TextView>(R.id.tv_top_view_title).text = "邮件详情"
        findViewById<ImageView>(R.id.iv_top_view_left_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishActivity()
            }

        })
        // The "from" extra is required, because !! throws if it is absent. The reply label shows
        // only when the caller is EmailActivity, but the click listener below is attached either
        // way.
        findViewById<TextView>(R.id.tv_top_view_right_text).text =
            if (intent.getStringExtra("from")!! == "EmailActivity") "回复" else ""
        val folderName = intent.getStringExtra("folderName")
        val position = intent.getIntExtra("position", 0)
        uid = intent.getLongExtra("uid", -1L)
        localMsg = EmailUtils.getLocalMsg(folderName, uid)

        findViewById<RelativeLayout>(R.id.rl_title_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the compose screen with the sender's address. Appending "" turns a null
                // address into the text "null".
                val intent = Intent(this@EmailDetailActivity, EmailSendActivity::class.java)
                intent.putExtra(
                    "EMAIL_SEND_FROM",
                    "EmailDetailActivity"
                )
                intent.putExtra(
                    "EMAIL_DETAIL_SENDER",
                    localMsg?.senderAddress + ""
                )
                startActivity(intent)
            }

        })

        folder = EmailKit.useIMAPService(MainApplication.config).getFolder(folderName)

        findViewById<TextView>(R.id.activity_watch_sender_nickname_tv)?.text = localMsg?.senderNickname
        // The avatar style depends on the list position, and the even check comes first. Position
        // 4 or 6 gets cir87a, 9 gets cire8a, and 7 gets cir91d.
        if (position % 2 == 0) {
            findViewById<TextView>(R.id.tv_head).background =
                resources.getDrawable(R.drawable.shape_side_cir87a)
            findViewById<TextView>(R.id.tv_head).setTextColor(resources.getColor(R.color.color_87AAD3))
        } else if (position % 3 == 0) {
            findViewById<TextView>(R.id.tv_head).background =
                resources.getDrawable(R.drawable.shape_side_cire8a)
            findViewById<TextView>(R.id.tv_head).setTextColor(resources.getColor(R.color.color_E8A48D))
        } else {
            findViewById<TextView>(R.id.tv_head).background =
                resources.getDrawable(R.drawable.shape_side_cir91d)
            findViewById<TextView>(R.id.tv_head).setTextColor(resources.getColor(R.color.color_91D4B1))
        }
        // TextUtils.isEmpty covers both null and "", which shows "#". Otherwise the first
        // character of the nickname becomes the avatar letter.
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.activity_watch_sender_nickname_tv)?.text)) {
            findViewById<TextView>(R.id.tv_head).text = "#"
        } else if (findViewById<TextView>(R.id.activity_watch_sender_nickname_tv)?.text != null) {
            findViewById<TextView>(R.id.tv_head).text = findViewById<TextView>(R.id.activity_watch_sender_nickname_tv)?.text.toString().substring(0, 1)
        } else {
            findViewById<TextView>(R.id.tv_head).text = "#"
        }
        findViewById<TextView>(R.id.activity_watch_date_tv).text = localMsg?.date
        findViewById<WebView>(R.id.webView)?.settings?.run {
            loadsImagesAutomatically = true //设置加载图片
            javaScriptEnabled = false    //禁用JS脚本
            useWideViewPort = true  //将图片调整到适合webView的大小
            loadWithOverviewMode = true //缩放至屏幕的大小
            setSupportZoom(true)  //支持缩放
            builtInZoomControls = true    //设置内置的缩放工具
            displayZoomControls = false   //隐藏原生的缩放控件
        }
        findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false//水平不显示
        findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false   //垂直不显示
        // Starts the page at 25 percent scale, which works with loadWithOverviewMode and
        // useWideViewPort above.
        findViewById<WebView>(R.id.webView).setInitialScale(25)
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Hides the progress bar when loading reaches 100. For a cached message it hides
                // on the first progress callback.
                if (newProgress == 100 || (localMsg != null && localMsg!!.isCached)) {
                    findViewById<ProgressBar>(R.id.activity_watch_progress_bar)?.visibility =
                        View.GONE //加载完网页进度条消失
                }
            }
        }
        initData()
    }

    private fun initData() {
        // This is the cached path, with no network access. Both the body and the attachment rows
        // come from the database.
        if (localMsg != null && localMsg!!.isCached) {
            var contentText = localMsg?.text
            var contentType = localMsg?.type
            findViewById<WebView>(R.id.webView)?.loadDataWithBaseURL(
                null,
                adaptScreen(contentText, contentType),
                "text/html",
                "utf-8",
                null
            )
            setAttachmentList()
        } else {
            //通过UID获取某封邮件详细内容对象
            folder?.getMsg(uid, object : EmailKit.GetMsgCallback {
                // Saves the text and type with cached set to true, so the next opening takes the
                // cached path. Nothing is saved when localMsg is null.
                override fun onSuccess(msg: Message) {
                    var contentText = msg.content.mainBody.text
                    var contentType = msg.content.mainBody.type
                    localMsg?.setText(contentText)?.setType(contentType)?.setCached(true)?.save()
                    findViewById<WebView>(R.id.webView)?.loadDataWithBaseURL(
                        null,
                        adaptScreen(contentText, contentType),
                        "text/html",
                        "utf-8",
                        null
                    )
                    // Passes the live Attachment objects, so taps can download without fetching
                    // the message again.
                    setAttachmentList(msg.content.attachmentList)
                }

                // On failure there is only a toast. The body and the attachment list stay empty.
                override fun onFailure(errMsg: String) {
                    ToastUtils.toastShort(errMsg)
                }
            })
        }
    }


    /**
     * Builds the rows for the network path. Each row holds the live Attachment. A tap opens the
     * file if it already exists on disk. Otherwise the row shows "加载中...", downloads the file,
     * clears the marker and then opens it. The method also makes one LocalFile per attachment,
     * with the path getExternalFilesDir("")/attachments/filename, so the cached path can rebuild
     * this list later.
     */
    private fun setAttachmentList(attachmentList: List<Message.Content.Attachment>) {
        val adapter = AttachmentAdapter(ArrayList())
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_watch_attachment_rv).layoutManager = manager
        findViewById<RecyclerView>(R.id.activity_watch_attachment_rv).adapter = adapter
        adapter.addChildClickViewIds(R.id.item_attachment_rl)
        adapter.setOnItemChildClickListener { adapter1, view, i ->
            val item = adapter1.getItem(i) as AttachmentItem
            val attachment = item.attachment
            val file = attachment!!.file
            if (file.exists()) {
                openFile(file, attachment.type)
            } else {
                adapter.setData(i, item.setPoint("加载中..."))
                attachment.download(object : EmailKit.GetDownloadCallback {
                    override fun download(file: File) {
                        adapter.setData(i, item.setPoint(""))
                        openFile(file, attachment.type)
                    }
                })
            }
        }
        val items: MutableList<AttachmentItem> = ArrayList()
        val localFiles = ArrayList<LocalFile>()
        for (attachment in attachmentList) {
            // Converts bytes to megabytes rounded to three decimals. For example, 1048576 bytes
            // gives 1.0 and "1.0 M", and 1000000 bytes gives 0.95367 and then "0.954 M".
            val sizeInMb = Math.round((attachment.size / 1024.0 / 1024.0) * 1000.0) / 1000.0
            items.add(
                AttachmentItem().setFilename(attachment.filename).setSize(sizeInMb.toString() + " M")
                    .setAttachment(attachment)
            )
            localFiles.add(LocalFile().setLocalMsg(localMsg).setName(attachment.filename)
                .setType(attachment.type).setSize(attachment.size)
                .setPath(getExternalFilesDir("")?.absolutePath.toString() + "/attachments/" + attachment.filename))
        }
        // Saves the LocalFile rows first, then attaches the list to localMsg and saves that. If
        // localMsg is null, the files are saved but not linked.
        LitePal.saveAll(localFiles)
        localMsg?.setLocalFileList(localFiles)?.save()
        adapter.setNewInstance(items)
    }

    /**
     * Builds the rows for the cached path from the stored LocalFile records. When a file is
     * missing from disk, the tap fetches the whole message again by uid. It then downloads every
     * attachment whose filename equals the stored name, so two attachments with the same name
     * would both download and open.
     */
    private fun setAttachmentList() {
        val adapter = AttachmentAdapter(ArrayList())
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_watch_attachment_rv).layoutManager = manager
        findViewById<RecyclerView>(R.id.activity_watch_attachment_rv).adapter = adapter
        adapter.addChildClickViewIds(R.id.item_attachment_rl)
        adapter.setOnItemChildClickListener { adapter1, view, i ->
            val item = adapter1.getItem(i) as AttachmentItem
            val localFile = item.localFile
            val file = File(localFile!!.path)
            if (file.exists()) {
                openFile(file, localFile.type)
            } else {
                adapter.setData(i, item.setPoint("加载中..."))

                //通过UID获取某封邮件详细内容对象
                folder?.getMsg(uid, object : EmailKit.GetMsgCallback {
                    override fun onSuccess(msg: Message) {
                        for (attachment in msg.content.attachmentList) {
                            if (attachment.filename == localFile.name) {
                                attachment.download(object : EmailKit.GetDownloadCallback {
                                    override fun download(file: File) {
                                        adapter.setData(i, item.setPoint(""))
                                        openFile(file, attachment.type)
                                    }
                                })
                            }
                        }
                    }

                    override fun onFailure(errMsg: String) {
                        ToastUtils.toastShort(errMsg)
                    }
                })

            }
        }
        // A null localMsg or a null list gives an empty list, which leaves the attachment list
        // empty.
        val localFileList: List<LocalFile> = localMsg?.localFileList ?: ArrayList()
        Log.i("oversee", localFileList.size.toString())
        val items: MutableList<AttachmentItem> = ArrayList()
        for (file in localFileList) {
            // Uses the same three-decimal megabyte rounding as the network path, so both paths
            // show identical size labels.
            val sizeInMb = Math.round((file.size / 1024.0 / 1024.0) * 1000.0) / 1000.0
            items.add(
                AttachmentItem().setFilename(file.name).setSize((sizeInMb.toString() + " M"))
                    .setLocalFile(file)
            )
        }
        adapter.setNewInstance(items)
    }


    /**
     * The MIME type comes from DownLoadFileUtil, based on the file itself. The file is shared
     * through the FileProvider authority, and the read grant lets the viewer app open that content
     * URI. Any exception, such as no app able to open the type or a path outside the provider's
     * configured roots, only shows the "无法打开!" toast.
     */
    fun openFile(file: File, fileType: String) {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            //设置intent的Action属性
            intent.action = Intent.ACTION_VIEW
            //获取文件file的MIME类型
            val type: String = DownLoadFileUtil.get().getMIMEType(file)
            //设置intent的data和Type属性。
            intent.setDataAndType(
                FileProvider.getUriForFile(baseContext, "com.android.custom.dianchang.provider", file),
                type
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            //跳转
            startActivity(intent)
        } catch (e: Exception) {
            ToastUtils.toastShort("无法打开!")
        }

    }


    /**
     * Destroys the WebView before super.onDestroy, while the view hierarchy can still be reached
     * through findViewById.
     */
    override fun onDestroy() {
        if (findViewById<WebView>(R.id.webView) != null) {           //销毁WebView，以免内存泄漏，无法释放
            findViewById<WebView>(R.id.webView).destroy()
        }
        super.onDestroy()
    }
}
