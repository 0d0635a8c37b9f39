/*
 * Renders CommonTextItemInfo rows inside a TypedVerticalListLayout. getType reads each item's
 * itemType, getLayoutId maps that type to one of three row layouts, and onBindDataToView fills the
 * resulting view. Image rows load their URL through GlideUtils. Every other row gets its title,
 * its content, and a line limit with an end ellipsis.
 */
package com.android.custom.dianchang.bean

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.widget.TypedVerticalListLayout
import com.android.custom.dianchang.widget.glide.GlideUtils

/**
 * 信息展示-文本项适配
 */
class CommonTextItemInfoAdapter(private val context: Context?, list: ArrayList<CommonTextItemInfo>) : TypedVerticalListLayout.Adapter<CommonTextItemInfo>(list) {

    override fun getType(index: Int): Int {
        // A missing item at the index falls back to the left-right type.
        return getItemAtIndex(index)?.itemType ?: CommonTextItemInfo.TYPE_LEFT_RIGHT
    }

    override fun getLayoutId(index: Int, type: Int): Int {
        val defaultResId = R.layout.byd_layout_item_textview_left_right

        if (type == CommonTextItemInfo.TYPE_LEFT_RIGHT) {
            return defaultResId
        } else if (type == CommonTextItemInfo.TYPE_TOP_BOTTOM) {
            return R.layout.byd_layout_item_textview_top_bottom
        } else if (type == CommonTextItemInfo.TYPE_IMAGE) {
            return R.layout.byd_layout_item_image_bottom_left
        }

        // Unknown codes, for example 5, use the left-right layout. This matches binding, which
        // treats every non-image type as text.
        return defaultResId
    }

    override fun onBindDataToView(index: Int, type: Int, view: View?, textItemData: CommonTextItemInfo?) {

        if (type == CommonTextItemInfo.TYPE_IMAGE) {
            onShowImageView(index, type, view, textItemData)
        } else {
            // Top-bottom rows also bind here, so both text layouts are looked up through the same
            // tv_info_item_name and tv_info_item_value ids.
            onShowLeftRightText(index, type, view, textItemData)
        }
    }

    private fun onShowLeftRightText(index: Int, type: Int, view: View?, textItemData: CommonTextItemInfo?) {
        val tvName = view?.findViewById<TextView>(R.id.tv_info_item_name)
        val tvValue = view?.findViewById<TextView>(R.id.tv_info_item_value)
        tvName?.text = textItemData?.titleStr ?: ""
        tvValue?.text = textItemData?.content ?: ""
        // With maxLine 3, longer content is cut after three lines with a trailing ellipsis. A null
        // item leaves the field uncapped.
        tvValue?.maxLines = textItemData?.maxLine ?: Int.MAX_VALUE
        tvValue?.ellipsize = TextUtils.TruncateAt.END
    }

    private fun onShowImageView(index: Int, type: Int, view: View?, textItemData: CommonTextItemInfo?) {
        val name = view?.findViewById<TextView>(R.id.tv_info_item_name)
        val desc = view?.findViewById<TextView>(R.id.tv_info_item_value)
        val imageView = view?.findViewById<ImageView>(R.id.iv_info_value)

        name?.text = textItemData?.titleStr ?: ""
        desc?.text = textItemData?.content ?: ""
        GlideUtils.loadURL(context, imageView, textItemData?.imageUrl)

        imageView?.setOnClickListener {
        }
    }
}
