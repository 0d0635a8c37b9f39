/*
 * Shows a read-only set of pictures in a four-column grid and attachments in a vertical list, each
 * fed by its own adapter created in display mode. Every constructor runs initView, which inflates
 * the layout, wires both RecyclerViews and their click handlers, then calls setPictureList and
 * setAttachList with null so both sections start hidden until lists are supplied. Tapping a
 * picture opens ImageBrowserActivity with every picture path and the tapped position; tapping an
 * attachment opens its path in the browser.
 */
package com.android.custom.dianchang.ui.order.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.UploadFile
import com.android.custom.dianchang.ui.ImageBrowserActivity
import com.android.custom.dianchang.util.PixelUtil
import com.android.custom.dianchang.util.SystemAppInvoker
import com.android.custom.dianchang.widget.image.GridItemDecoration
import com.android.custom.dianchang.widget.image.UploadAttachAdapter
import com.android.custom.dianchang.widget.image.UploadImageAdapter

/**
 * 图片附件区域（只读）：图片点击进入大图浏览，附件点击用浏览器打开
 */
class PictureAndAttachArea : LinearLayout {
    /**
     * Property initializers run after the super call and before any secondary constructor body, so
     * both adapters already exist when initView attaches them.
     */
    private val mImageAdapter = UploadImageAdapter(context, TAG_SHOW)
    private val mAttachAdapter = UploadAttachAdapter(context, TAG_SHOW)

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(ctx: Context) {
        orientation = VERTICAL
        LayoutInflater.from(ctx).inflate(R.layout.layout_picture_attach_area, this)
        findViewById<RecyclerView>(R.id.rv_area_picture)?.let { rv ->
            rv.layoutManager = GridLayoutManager(ctx, 4)
            // Both spacing arguments are 8dp in pixels; on a screen of density 2, dip2px(8f) gives
            // (int)(16 + 0.5) = 16 px.
            rv.addItemDecoration(GridItemDecoration(PixelUtil.dip2px(8f), PixelUtil.dip2px(8f)))
            rv.adapter = mImageAdapter
        }
        findViewById<RecyclerView>(R.id.rv_area_attach)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
            rv.adapter = mAttachAdapter
        }
        mImageAdapter.setOnItemClickListener { _, _, position ->
            val urls = ArrayList<String>()
            // A null filePath becomes an empty string rather than being skipped, so the URL list
            // stays index-aligned with the adapter and the clicked position still points at the
            // same picture.
            mImageAdapter.data.forEach { urls.add(it.filePath ?: "") }
            context.startActivity(Intent(context, ImageBrowserActivity::class.java).apply {
                putStringArrayListExtra(ImageBrowserActivity.KEY_IMAGE_BROWSER_URL_LIST, urls)
                putExtra(ImageBrowserActivity.KEY_IMAGE_BROWSER_INDEX, position)
            })
        }
        mAttachAdapter.setOnItemClickListener { _, _, position ->
            val url = mAttachAdapter.getItem(position).filePath
            // Attachments with a null or empty path are ignored rather than handed to the browser.
            if (!url.isNullOrEmpty()) {
                SystemAppInvoker.openBrowser(context, url)
            }
        }
        // With null both labels and lists are set to GONE, so nothing shows until real data
        // arrives.
        setPictureList(null)
        setAttachList(null)
    }

    /** Shows the pictures; the picture part is hidden when there are none. */
    fun setPictureList(list: ArrayList<UploadFile>?) {
        mImageAdapter.setList(list)
        // Null and an empty list both hide the label and the grid together; a single item shows
        // both.
        val visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_area_picture_label)?.visibility = visibility
        findViewById<View>(R.id.rv_area_picture)?.visibility = visibility
    }

    /** Shows the attachments; the attachment part is hidden when there are none. */
    fun setAttachList(list: ArrayList<UploadFile>?) {
        mAttachAdapter.setList(list)
        val visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_area_attach_label)?.visibility = visibility
        findViewById<View>(R.id.rv_area_attach)?.visibility = visibility
    }

    companion object {
        /** UploadImageAdapter/UploadAttachAdapter type 2: display only, no delete button. */
        private const val TAG_SHOW = 2
    }
}
