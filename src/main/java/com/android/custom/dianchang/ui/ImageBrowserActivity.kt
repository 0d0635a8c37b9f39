/*
 * Shows a full-screen, black-backed pager of zoomable images from a list of URLs or file paths
 * passed in the launching intent, with an optional description and a starting index. onCreate
 * reads the extras and finishes at once when the list is null or empty. Otherwise it installs a
 * pager adapter that creates one PhotoView per page and loads it through GlideUtils, either as a
 * network URL or as a file. With two or more images it adds one dot per image to the indicator
 * layout and keeps the selected page's dot highlighted. Tapping any photo closes the screen.
 */
package com.android.custom.dianchang.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.widget.glide.GlideUtils
import kotlinx.android.synthetic.main.activity_image_browser.*
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

/**
 * 图片浏览页
 */
class ImageBrowserActivity : BaseActivity() {

    companion object {
        /**
         * These are the intent extra keys: the list is read as a String ArrayList, and the index
         * falls back to 0 when it is absent.
         */
        const val KEY_IMAGE_BROWSER_URL_LIST = "key_url_list"
        const val KEY_IMAGE_BROWSER_DESC = "key_image_desc"
        const val KEY_IMAGE_BROWSER_INDEX = "key_image_index"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browser)
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        //图片地址
        val imageUrlList = intent.getStringArrayListExtra(KEY_IMAGE_BROWSER_URL_LIST)
        //描述
        val desc = intent.getStringExtra(KEY_IMAGE_BROWSER_DESC)
        //图片索引
        val imageIndex = intent.getIntExtra(KEY_IMAGE_BROWSER_INDEX, 0)
        //描述相关控件初始化
        tv_image_desc.text = desc ?: ""

        // With no images there is nothing to page through, so the screen closes before the adapter
        // is built, and the return stops the later code from touching a null or empty list.
        if (imageUrlList == null || imageUrlList.size == 0) {
            finishActivity()
            return
        }
        vp_image_browser?.apply {
            adapter = object : PagerAdapter() {
                // Each page object is the PhotoView that instantiateItem returns, so an equality
                // check matches a page to its view.
                override fun isViewFromObject(view: View, obj: Any): Boolean {
                    if (obj is View)
                        return view == obj
                    return false
                }

                override fun getCount(): Int {
                    return imageUrlList.size
                }

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    try {
                        val url = imageUrlList[position]
                        val photoView = PhotoView(this@ImageBrowserActivity)
                        // Index 0 inserts the new view at the front of the container's children.
                        container.addView(photoView, 0)
                        // Strings that begin with "http" are loaded as network URLs, and every
                        // other string is loaded as a local file path.
                        if (url.startsWith("http") || url.startsWith("https")) {
                            GlideUtils.loadURL(this@ImageBrowserActivity, photoView, url)
                        } else {
                            GlideUtils.loadFile(this@ImageBrowserActivity, photoView, url)
                        }
                        photoView.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
                            override fun onPhotoTap(view: View?, x: Float, y: Float) {
                                finish()
                            }
                        })
                        return photoView
                    } catch (e: Exception) {
                    }
                    // This is reached only when building the page threw, and it falls back to the
                    // base PagerAdapter implementation.
                    return super.instantiateItem(container, position)
                }

                // Removes the view that instantiateItem added, so pages the pager discards leave
                // the container.
                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    if (obj is View)
                        container.removeView(obj)
                }
            }
        }

        val urlSize = imageUrlList.size
        // A single image gets no dots and no page-change listener, and it stays on page 0.
        if (urlSize <= 1) return
        //添加指示器
        val params = indicatorViewLayoutParams
        for (i in 0 until urlSize) {
            addIndicatorView(params, i)
        }

        vp_image_browser.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                //指示点更新
                ll_indicator_layout?.apply {
                    val childCount = childCount
                    if (childCount == 0) return
                    for (i in 0 until childCount) {
                        // Dots are added one per image in order, so child i stands for page i and
                        // the cast holds.
                        val view = getChildAt(i) as ImageView
                        if (i == position)
                            view.setImageResource(R.drawable.circle_banner_checked)
                        else
                            view.setImageResource(R.drawable.circle_banner_normal)
                    }
                }
            }
        })
        //图片跳转
        if (imageIndex >= 0 && imageIndex < imageUrlList.size) {
            // The listener is registered before this jump, so moving to the start page also moves
            // the checked dot away from dot 0.
            vp_image_browser.setCurrentItem(imageIndex, false)
        }
    }

    // 添加指示器
    private fun addIndicatorView(params: LinearLayout.LayoutParams, i: Int) {
        val bannerImage = ImageView(this)
        bannerImage.layoutParams = params
        bannerImage.scaleType = ImageView.ScaleType.FIT_XY
        // The first dot starts checked to match page 0, which is shown before any jump.
        if (i == 0)
            bannerImage.setImageResource(R.drawable.circle_banner_checked)
        else
            bannerImage.setImageResource((R.drawable.circle_banner_normal))
        ll_indicator_layout?.addView(bannerImage)
    }

    /**
     * A new instance is built on every read; onCreate reads it once and shares it across all dots.
     */
    private val indicatorViewLayoutParams: LinearLayout.LayoutParams
        get() {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            params.leftMargin = dp2px(2f)
            params.rightMargin = dp2px(2f)
            return params
        }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5 = 6.0, so 6
        // px.
        return (dpValue * scale + 0.5f).toInt()
    }
}
