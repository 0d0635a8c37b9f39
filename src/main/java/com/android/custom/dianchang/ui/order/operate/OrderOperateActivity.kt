/*
 * The "order_id" and "index" extras pick the order and the mode; mType then decides the title,
 * whether the fee field shows, the success toast and which order page is refreshed. Pictures come
 * from the photo picker into UploadImageAdapter, up to MAX_PICTURE, and attachments from
 * ACTION_GET_CONTENT into UploadAttachAdapter, up to MAX_ATTACH; the adapters hold the picked
 * files. submit runs a fixed chain: picture upload, attachment upload under the same bsId,
 * fileUploadSuccess, presenter.operateOrder, then operateSuccess. The ids and bsId returned by the
 * uploads are kept in fields, reset on each submit and exposed through getPictureList and
 * getAttachList.
 */
package com.android.custom.dianchang.ui.order.operate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.bean.UploadFile
import com.android.custom.dianchang.ui.ImageBrowserActivity
import com.android.custom.dianchang.ui.order.OrderRefreshEvent
import com.android.custom.dianchang.ui.order.UploadFileHelper
import com.android.custom.dianchang.util.PixelUtil
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.widget.TopView
import com.android.custom.dianchang.widget.image.GridItemDecoration
import com.android.custom.dianchang.widget.image.UploadAttachAdapter
import com.android.custom.dianchang.widget.image.UploadImageAdapter
import com.android.custom.dianchang.widget.input.RemarkInput
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils
import org.greenrobot.eventbus.EventBus

/**
 * @description: 工单操作：工作汇报（index 0）或完工（index 1）
 */
class OrderOperateActivity : BaseMVPActivity<OrderOperatePresenter>(), IOrderOperateUI {
    /**
     * -1 marks a missing "order_id"; onCreateExecute then closes the screen.
     */
    private var mOrderId = -1
    private var mType = TYPE_REPORT
    private var mUploadFileHelper: UploadFileHelper? = null
    private var mImageAdapter: UploadImageAdapter? = null
    private var mAttachAdapter: UploadAttachAdapter? = null

    // file ids of the uploaded pictures and attachments, comma-joined, and the business id they share
    private var mPictureIds = ""
    private var mAttachIds = ""
    private var mBsId = ""

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_order_operate)
        mOrderId = intent.getIntExtra("order_id", -1)
        // Every check compares with TYPE_CLOSE, so any value other than 1 behaves as a report.
        mType = intent.getIntExtra("index", TYPE_REPORT)
        findViewById<TopView?>(R.id.top_view)?.apply {
            setTitle(if (mType == TYPE_CLOSE) "完工" else "工作汇报")
            setLeftImageClickListener { finishActivity() }
        }
        // Without an order there is nothing to report on.
        if (mOrderId == -1) {
            ToastUtils.toastShort("工单不存在")
            finishActivity()
            // Returning here leaves the helper, the adapters and the submit button unset.
            return
        }
        findViewById<TextView>(R.id.tv_power_name)?.text = intent.getStringExtra("power_name") ?: ""
        // The fee is asked for only when closing the order.
        findViewById<View>(R.id.ll_fee)?.visibility = if (mType == TYPE_CLOSE) View.VISIBLE else View.GONE
        // Created only for an existing order; onDestroy reaches it with ?., which covers the early
        // finish above.
        mUploadFileHelper = UploadFileHelper(this)
        initPictureList()
        initAttachList()
        findViewById<View>(R.id.btn_submit)?.setOnClickListener { submit() }
    }

    private fun initPictureList() {
        val adapter = UploadImageAdapter(this, TAG_DELETE_UPLOAD)
        mImageAdapter = adapter
        adapter.addChildClickViewIds(R.id.iv_image_getter_delete)
        // Removing from the adapter is enough, because submit reads the pictures from the
        // adapter's data.
        adapter.setOnItemChildClickListener { _, _, position -> adapter.removeAt(position) }
        adapter.setOnItemClickListener { _, _, position ->
            val paths = ArrayList<String>()
            // A null path becomes "" instead of being skipped, so the list stays aligned with
            // adapter positions and position opens the tapped picture.
            adapter.data.forEach { paths.add(it.localPath ?: "") }
            startActivity(Intent(this, ImageBrowserActivity::class.java).apply {
                putStringArrayListExtra(ImageBrowserActivity.KEY_IMAGE_BROWSER_URL_LIST, paths)
                putExtra(ImageBrowserActivity.KEY_IMAGE_BROWSER_INDEX, position)
            })
        }
        findViewById<RecyclerView>(R.id.rv_picture)?.let { rv ->
            rv.layoutManager = GridLayoutManager(this, 4)
            rv.addItemDecoration(GridItemDecoration(PixelUtil.dip2px(8f), PixelUtil.dip2px(8f)))
            rv.adapter = adapter
        }
        findViewById<View>(R.id.tv_add_picture)?.setOnClickListener {
            // Example: with 3 pictures picked the picker allows 2; at 5 the toast shows and no
            // picker opens.
            val left = MAX_PICTURE - adapter.data.size
            if (left <= 0) {
                ToastUtils.toastShort("最多选择${MAX_PICTURE}张图片")
                return@setOnClickListener
            }
            FilePickerBuilder.instance
                .setMaxCount(left)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickPhoto(this)
        }
    }

    private fun initAttachList() {
        val adapter = UploadAttachAdapter(this, TAG_DELETE_UPLOAD)
        mAttachAdapter = adapter
        adapter.addChildClickViewIds(R.id.ll_user_feedback_item_del)
        adapter.setOnItemChildClickListener { _, _, position -> adapter.removeAt(position) }
        findViewById<RecyclerView>(R.id.rv_attach)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rv.adapter = adapter
        }
        findViewById<View>(R.id.tv_add_attach)?.setOnClickListener {
            if (adapter.data.size >= MAX_ATTACH) {
                ToastUtils.toastShort("最多选择${MAX_ATTACH}个附件")
                return@setOnClickListener
            }
            val pick = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
            try {
                startActivityForResult(pick, REQUEST_CODE_ATTACH)
            } catch (e: Exception) {
                ToastUtils.toastShort("没有可以选择文件的应用")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            FilePickerConst.REQUEST_CODE_PHOTO -> {
                // May be null; toUploadFiles treats null as no files.
                val uris = data.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)
                mImageAdapter?.addItem(toUploadFiles(uris))
            }
            REQUEST_CODE_ATTACH -> {
                val uris = ArrayList<Uri>()
                val clip = data.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
                }
                // data.data is used only when clipData yielded no URI.
                if (uris.isEmpty()) data.data?.let { uris.add(it) }
                mAttachAdapter?.addItem(toUploadFiles(uris))
            }
        }
    }

    /** Local files for the picked URIs; a URI that cannot be read is left out. */
    private fun toUploadFiles(uris: List<Uri>?): ArrayList<UploadFile> {
        val files = ArrayList<UploadFile>()
        uris?.forEach { uri ->
            val path = ContentUriUtils.getFilePath(this, uri)
            if (path.isNullOrEmpty()) {
                ToastUtils.toastShort("文件不存在")
            } else {
                // localPath is what submit uploads; the URI text is kept alongside it.
                files.add(UploadFile(localPath = path, uriPath = uri.toString()))
            }
        }
        return files
    }

    private fun getWorkContent(): String =
        findViewById<EditText>(R.id.et_work_content)?.text?.toString()?.trim() ?: ""

    /**
     * Uploads the pictures (compressed, fileType "0"), then the attachments (fileType "1") under
     * the same bsId, then saves the report or closes the order.
     */
    private fun submit() {
        // Checked before anything is uploaded.
        if (getWorkContent().isEmpty()) {
            ToastUtils.toastShort("请输入工作内容")
            return
        }
        // Cleared so ids and bsId from an earlier attempt are not sent with this one.
        mPictureIds = ""
        mAttachIds = ""
        mBsId = ""
        val pictures = localPaths(mImageAdapter?.data)
        // Without pictures mBsId stays empty, so the attachment upload starts with no bsId.
        if (pictures.isEmpty()) {
            uploadAttachments()
            return
        }
        // fileType "0" marks pictures. Example: uploaded fileIds "11" and "12" give mPictureIds
        // "11,12"; a null fileId leaves an empty slot, as in "11,".
        mUploadFileHelper?.uploadFile("0", pictures, uriList = emptyList()) { bsId, files ->
            mBsId = bsId
            mPictureIds = files.joinToString(",") { it.fileId ?: "" }
            uploadAttachments()
        }
    }

    private fun uploadAttachments() {
        val attachments = localPaths(mAttachAdapter?.data)
        if (attachments.isEmpty()) {
            // With no attachments, saving starts at once with whatever picture ids were collected,
            // possibly none.
            fileUploadSuccess()
            return
        }
        // Passing mBsId ties the attachments to the pictures' bsId; the bsId returned then
        // replaces it.
        mUploadFileHelper?.uploadFile("1", attachments, mBsId, emptyList()) { bsId, files ->
            mBsId = bsId
            mAttachIds = files.joinToString(",") { it.fileId ?: "" }
            fileUploadSuccess()
        }
    }

    private fun localPaths(files: List<UploadFile>?): ArrayList<String> {
        val paths = ArrayList<String>()
        // Entries without a local path are left out of the upload.
        files?.forEach { if (!it.localPath.isNullOrEmpty()) paths.add(it.localPath) }
        return paths
    }

    override fun getPictureList(): String = mPictureIds

    override fun getAttachList(): String = mAttachIds

    override fun getType(): Int = mType

    /** Every file is on the server: save the report or close the order with their ids. */
    override fun fileUploadSuccess() {
        // Only the closing mode reads the fee; a report sends an empty fee.
        val fee = if (mType == TYPE_CLOSE) {
            findViewById<EditText>(R.id.et_fee)?.text?.toString()?.trim() ?: ""
        } else {
            ""
        }
        val remark = findViewById<RemarkInput>(R.id.ri_remark)?.getRemark() ?: ""
        // Picture and attachment ids are not arguments here; they are exposed through
        // getPictureList and getAttachList.
        mPresenter.operateOrder(mOrderId, getWorkContent(), remark, fee, mBsId)
    }

    override fun operateSuccess() {
        ToastUtils.toastShort(if (mType == TYPE_CLOSE) "工单已完工" else "汇报已提交")
        // Asks for the app badge count; the answer arrives in cornerMarkNumSuc.
        mPresenter.cornerMarkNum()
        // OrderActivity takes pageType as its pager index: a reported order stays on 进行中 (1),
        // a closed one moves to 已完成 (2).
        EventBus.getDefault().post(OrderRefreshEvent.create(if (mType == TYPE_CLOSE) 2 else 1))
        finishActivity()
    }

    override fun cornerMarkNumSuc(cornerMarkNum: Int) {
        // Sets the launcher badge through JPush to the returned count.
        JPushInterface.setBadgeNumber(baseContext, cornerMarkNum)
    }

    override fun onDestroy() {
        super.onDestroy()
        // deletes the compressed copies made for the upload
        mUploadFileHelper?.onFinish()
    }

    companion object {
        const val TYPE_REPORT = 0
        const val TYPE_CLOSE = 1

        private const val TAG_DELETE_UPLOAD = 1
        /**
         * Limits checked by the add buttons before a picker opens.
         */
        private const val MAX_PICTURE = 5
        private const val MAX_ATTACH = 3
        private const val REQUEST_CODE_ATTACH = 0x101
    }
}
