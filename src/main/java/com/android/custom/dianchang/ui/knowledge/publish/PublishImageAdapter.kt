package com.android.custom.dianchang.ui.knowledge.publish

import android.widget.ImageView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.FileLocal
import com.android.custom.dianchang.widget.glide.GlideUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The pictures picked on the publish screen; iv_delete is a child click that removes one.
 */
class PublishImageAdapter : BaseQuickAdapter<FileLocal, BaseViewHolder>(R.layout.item_publish_image) {

    init {
        addChildClickViewIds(R.id.iv_delete)
    }

    override fun convert(holder: BaseViewHolder, item: FileLocal) {
        GlideUtils.loadUri(context, holder.getView<ImageView>(R.id.iv_image), item.uri)
    }
}
