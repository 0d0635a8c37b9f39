/*
 * Feeds a banner widget with HomeBanner items, one page per item. Each page is a full-size,
 * center-cropped ImageView built in code, and Glide loads the item's url into it with rounded
 * corners. updateData swaps the backing list in place and redraws every page.
 */
package com.android.custom.dianchang.widget.image

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.android.custom.dianchang.R
import com.android.custom.dianchang.bean.HomeBanner
import com.android.custom.dianchang.widget.glide.GlideUtils
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(datas: List<HomeBanner>) : BannerAdapter<HomeBanner, ImageAdapter.ImageHolder>(datas) {

    /**
     * A null list just clears the list, which leaves the banner with no pages.
     */
    fun updateData(data: List<HomeBanner>?) {
        //先移除原先的所有数据
        mDatas.clear()
        //添加新加载的数据
        if (data != null) {
            mDatas.addAll(data)
        }
        //刷新
        notifyDataSetChanged()
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: HomeBanner, position: Int, size: Int) {
        // The placeholder drawable shows until the picture from the url has loaded.
        GlideUtils.loadRoundedCorners(holder.imageView.context, holder.imageView, data.url, R.drawable.image_placeholder, 10)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateHolder always builds the holder around an ImageView.
         */
        var imageView = view as ImageView
    }
}
