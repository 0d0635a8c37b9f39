/*
 * Shows picture thumbnails, with a delete icon on each when mPicType is 1. A picture that already
 * has a remote filePath loads through GlideUtils.loadURL, and one with a localPath loads through
 * loadFile. addItem appends pictures until the list holds five and then redraws.
 */
package com.android.custom.dianchang.widget.image

import android.content.Context
import android.widget.ImageView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.UploadFile
import com.android.custom.dianchang.widget.glide.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 上传图片
 */
class UploadImageAdapter(private var mContext: Context?,
                         private var mPicType: Int?) :
        BaseQuickAdapter<UploadFile, BaseViewHolder>(R.layout.common_item_show_image_layout) {

    companion object {
        //上传
        private const val TAG_DELETE_UPLOAD= 1
        //显示
        private const val TAG_SHOW_PICTURE = 2

    }

    override fun convert(holder: BaseViewHolder, item: UploadFile) {
        // Null, 2 or any other value except 1 hides the delete icon.
        if (mPicType == TAG_DELETE_UPLOAD) {
            holder.setVisible(R.id.iv_image_getter_delete, true)
        } else {
            holder.setVisible(R.id.iv_image_getter_delete, false)
        }
        // A picked picture not uploaded yet has only its local path, which loads from disk.
        val localPath = item.localPath
        if (localPath.isNullOrEmpty()) {
            GlideUtils.loadURL(mContext, holder.getView<ImageView>(R.id.iv_image_getter_image), item.filePath)
        } else {
            GlideUtils.loadFile(mContext, holder.getView<ImageView>(R.id.iv_image_getter_image), localPath)
        }
    }

    /**
     * 添加数据
     */
    fun addItem(files: ArrayList<UploadFile>?) {
        if (files == null) {
            return
        }
        for (item in files) {
            // The loop goes on past the cap but adds nothing more. For example, 4 existing
            // pictures plus 3 new ones leaves 5, keeping only the first new one.
            if (data.size < 5) {
                data.add(item)
            }
        }
        //刷新列表
        notifyDataSetChanged()
    }
}
