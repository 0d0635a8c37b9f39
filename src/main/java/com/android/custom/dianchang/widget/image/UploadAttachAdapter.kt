/*
 * Lists attached files as rows showing a name and a size. mPicType decides whether each row shows
 * its delete control. convert reads the name and size from the file on disk when the item has a
 * localPath, and otherwise from the fileName and fileSize the item already carries. addItem
 * appends files until the list holds three.
 */
package com.android.custom.dianchang.widget.image

import android.content.Context

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.UploadFile
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.io.File

/**
 * 上传附件
 */
class UploadAttachAdapter(private var mContext: Context?,
                          private var mPicType: Int?) :
        BaseQuickAdapter<UploadFile, BaseViewHolder>(R.layout.item_attach_file_layout) {

    companion object {
        //上传
        private const val TAG_DELETE_UPLOAD= 1
        //显示
        private const val TAG_SHOW_PICTURE = 2

    }

    override fun convert(holder: BaseViewHolder, item: UploadFile) {
        // Only the value 1 shows the delete control; null, 2 or any other value hides it.
        if (mPicType == TAG_DELETE_UPLOAD) {
            holder.setVisible(R.id.ll_user_feedback_item_del, true)
        } else {
            holder.setVisible(R.id.ll_user_feedback_item_del, false)
        }
        //判断是上传fileName还是localPath
        val localPath = item.localPath
        if (localPath.isNullOrEmpty()) {
            holder.setText(R.id.tv_attachment_filename, item.fileName)
            holder.setText(R.id.tv_attachment_file_size, item.fileSize)
        } else {
            val file = File(item.localPath ?: "")
            val fileSize = FileUtils.getSize(file)
            holder.setText(R.id.tv_attachment_filename, file.name)
            holder.setText(R.id.tv_attachment_file_size, fileSize)
        }
    }

    /**
     * 添加数据
     */
    fun addItem(files: MutableList<UploadFile>?) {
        if (files == null) {
            return
        }
        for (item in files) {
            // Extra files are skipped rather than rejected. For example, with 2 rows and 4 new
            // files, only the first file is added, giving 3.
            if (data.size < 3) {
                data!!.add(item)
            }
        }
        //刷新列表
        notifyDataSetChanged()
    }
}
