/*
 * Loads images into ImageViews with Glide, with one function per combination of image source,
 * scaling, placeholder and corner treatment. Each loader makes no Glide request when the context
 * or view is null. Many network loaders pass the address through getRequestUrl, which attaches a
 * Referer header. loadUri, loadContactURL, loadCircleCrop and the local loaders pass their input
 * to Glide unchanged. The rounded variants chain CenterCrop with RoundedCornersTransformation,
 * with the radius converted from dp by PixelUtil. Blank or null input either leaves the view alone
 * or loads a fallback resource, depending on the function.
 */
package com.android.custom.dianchang.widget.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.PixelUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import java.io.File

object GlideUtils {

    /**
     * Header name and value read only by getRequestUrl; nothing shown reassigns them.
     */
    private var KEY_REFERER = "Referer"
    private var VALUE_REFERER = "http:dianchang"

    /**
     * Loads the string as given, with no placeholder or transform. A null or blank uri returns
     * without touching the view, so whatever it showed before stays.
     */
    fun loadLocal(context: Context?,
                  imageView: ImageView?, uri: String?) {
        if (context == null || imageView == null) return
        uri?.let {
            // trim() never returns null, so this is a blank check; for example "  " is skipped.
            if(!uri.trim().isNullOrEmpty()){
                Glide.with(context)
                    .load(uri)
                    .into(imageView)
            }
        }
    }

    /**
     * Same as loadLocal, but img_default is shown while loading and also if loading fails.
     */
    fun loadKnowLedgeLocal(context: Context?,
                           imageView: ImageView?, uri: String?) {
        if (context == null || imageView == null) return
        uri?.let {
            if(!uri.trim().isNullOrEmpty()){
                val requestOptions = RequestOptions()
                    .placeholder(R.mipmap.img_default)//加载成功之前占位图
                    .error(R.mipmap.img_default)
                Glide.with(context)
                    .load(uri)
                    .apply(requestOptions)
                    .into(imageView)
            }
        }
    }

    /**
     * resId is not checked, so any value goes straight to Glide.
     */
    fun loadResources(context: Context?,
                      imageView: ImageView?, resId: Int) {
        if (context == null || imageView == null) return
        Glide.with(context)
            .load(resId)
            .into(imageView)
    }


    /**
     * url is Any?, so a String, File or other Glide model is accepted and loaded without the
     * Referer header. A null url or one whose toString() is empty loads the placeholder resource
     * itself, with no crop; for example url = "" shows placeHolder. Whitespace is not trimmed
     * here, so "  " still goes to Glide as an address.
     */
    fun loadUri(context: Context?,
                imageView: ImageView?, url: Any?,placeHolder:Int=R.mipmap.img_default) {
        if (context == null || imageView == null) return
        if(url == null || url.toString().isNullOrEmpty()) Glide.with(context).load(placeHolder).into(imageView)
        else Glide.with(context).load(url)//错误默认图
            .error(placeHolder).centerCrop().placeholder(placeHolder)
            .into(imageView)
    }

    /**
     * Blank input does nothing. Otherwise the header-wrapped URL is center-cropped with
     * img_default shown while loading; no error drawable is set.
     */
    fun loadURL(context: Context?,
                imageView: ImageView?, url: String?) {
        if (context == null || imageView == null) return
        url?.let {
            if(!url.trim().isNullOrEmpty()){
                Glide.with(context)
                    .load(getRequestUrl(url))
                    .centerCrop().placeholder(R.mipmap.img_default)
                    .into(imageView)
            }

        }

    }

    /**
     * Contact avatars use icon_head as both placeholder and error drawable.
     */
    fun loadContactURL(context: Context?,
                imageView: ImageView?, url: String?) {
            val requestOptions = RequestOptions()
            requestOptions.placeholder(R.mipmap.icon_head)//临时占位图
                .error(R.mipmap.icon_head)
            if (context == null || imageView == null) return
            if (url != null && !url.trim().isNullOrEmpty()) {
                    Glide.with(context).load(url) //图片地址
                        .centerCrop()
                        .signature(ObjectKey(System.currentTimeMillis()))
                        .apply(requestOptions)
                        .placeholder(R.mipmap.icon_head)
                        .into(imageView)
            }else {
                    // Null or blank url still starts a request, so the view is given the icon_head
                    // placeholder instead of keeping an older avatar.
                    val requestOptions = RequestOptions()
                    requestOptions.placeholder(R.mipmap.icon_head)//临时占位图
                        .error(R.mipmap.icon_head)

                    Glide.with(context).load("error") //图片地址
                        .centerCrop()
                        .apply(requestOptions)
                        .placeholder(R.mipmap.icon_head)
                        .into(imageView)


            }
        }





    /**
     * The path is wrapped in a File and center-cropped, with img_default shown while loading.
     * Blank paths are skipped.
     */
    fun loadFile(context: Context?,
                imageView: ImageView?, url: String?) {
        if (context == null || imageView == null) return
        url?.let {
            if(!url.trim().isNullOrEmpty()){
                Glide.with(context)
                    .load(File(url))
                    .centerCrop().placeholder(R.mipmap.img_default)
                    .into(imageView)
            }

        }

    }

    /**
     * A blank url loads resId itself. Otherwise the header-wrapped URL is center-inside scaled,
     * with resId as placeholder and error. Center-inside shrinks large images to fit and does not
     * enlarge small ones.
     */
    fun loadURLCenterInside(context: Context?,
                            imageView: ImageView?, url: String?,resId: Int) {
        if (context == null || imageView == null) return
        if(url == null || url.trim().isNullOrEmpty()) Glide.with(context).load(resId).into(imageView)
        else Glide.with(context)
            .load(getRequestUrl(url))
            .centerInside().placeholder(resId).error(resId)
            .into(imageView)
    }
    /**
     * Same scaling without fallback drawables; blank input leaves the view unchanged.
     */
    fun loadURLCenterInside(context: Context?,
                            imageView: ImageView?, url: String?) {
        if (context == null || imageView == null) return
        url?.let {
            if(!url.trim().isNullOrEmpty()){
                Glide.with(context)
                    .load(getRequestUrl(url))
                    .centerInside()
                    .into(imageView)
            }
        }
    }
    /**
     * Same branching as the centerInside overload with resId, but the remote image is
     * center-cropped to fill the view.
     */
    fun loadURLCenterCrop(context: Context?,
                            imageView: ImageView?, url: String?,resId: Int) {
        if (context == null || imageView == null) return

        if(url == null || url.trim().isNullOrEmpty()) Glide.with(context).load(resId).into(imageView)
        else Glide.with(context)
            .load(getRequestUrl(url))
            .centerCrop().placeholder(resId).error(resId)
            .into(imageView)
    }

    /**
     * fitCenter scales the image, up or down, to fit inside the view while keeping its aspect
     * ratio; blank input does nothing.
     */
    fun loadURLFitCenter(context: Context?,
                         imageView: ImageView?, url: String?) {
        if (context == null || imageView == null) return
        url?.let {
            if(!url.trim().isNullOrEmpty()){
                Glide.with(context)
                    .load(getRequestUrl(url))
                    .fitCenter()
                    .into(imageView)
            }
        }
    }

    /**
     * Loads a resource cropped to fill the view.
     */
    fun loadLocaleCenterCrop(context: Context?,
                            imageView: ImageView?, resId: Int) {
        if (context == null || imageView == null) return
        Glide.with(context)
            .load(resId)
            .centerCrop()//缩放，居中
            .into(imageView)

    }

    /**
     * Uses placeHolder for both the loading and the error drawable.
     */
    fun loadRoundedCorners(context: Context?,
                           imageView: ImageView?, url: String?,
                           placeHolder: Int, corners: Int
    ) {

        loadRoundedCorners(context, imageView, url, placeHolder, placeHolder, corners)
    }

    /**
     * Values of placeHolder or error that are 0 or below mean no drawable. For example, url = null
     * with placeHolder = 0 loads nothing and leaves the view as it was.
     */
    fun loadRoundedCorners(context: Context?,
                           imageView: ImageView?, url: String?,
                           placeHolder: Int, error: Int,
                           corners: Int
    ) {
        if (context == null || imageView == null) return
        val centerCrop = CenterCrop()
        // The transformation is built with App.context rather than the passed context.
        val roundTransform = RoundedCornersTransformation(App.context,
            PixelUtil.dip2px(corners.toFloat()), 0)
        var requestBuilder: RequestBuilder<Drawable>

        // With a usable placeHolder, the fallback resource is loaded through the same crop and
        // rounding, so it gets the same corners as a real image.
        if(url == null || url.trim().isNullOrEmpty()) {//没图片
            if(placeHolder > 0  ){
                requestBuilder = Glide.with(context).load(placeHolder)
                requestBuilder.transforms(centerCrop,  roundTransform).into(imageView)
            }
        } else {
            requestBuilder = Glide.with(context).load(getRequestUrl(url))

            if (placeHolder > 0) requestBuilder.placeholder(placeHolder)
            if (error > 0) requestBuilder.error(error)
            // The crop runs before rounding, so the corners are cut at the edges of the cropped
            // image.
            requestBuilder.transforms(centerCrop,  roundTransform).into(imageView)
        }

    }
    /**
     * Header-wrapped URL, cropped and rounded, with no placeholder or error drawable; blank input
     * does nothing.
     */
    fun loadRoundedCornersNoPlaceHolder(context: Context?,
                           imageView: ImageView?, url: String?,
                           corners: Int) {
        if (context == null || imageView == null) return

        url?.let {
            if(!url.trim().isNullOrEmpty()){
                val centerCrop = CenterCrop()
                val roundTransform = RoundedCornersTransformation(App.context,
                    PixelUtil.dip2px(corners.toFloat()), 0)
                Glide.with(context)
                    .load(getRequestUrl(url))
                    .transforms(centerCrop,  roundTransform)
                    .into(imageView)
            }
        }

    }
    /**
     * Loads a local path string with the disk cache off and the memory cache skipped. Each call
     * decodes the file again, so a changed file at the same path shows its new content.
     */
    fun loadFileRoundedCorners(context: Context?,
                            imageView: ImageView?, filePath: String?,
                            corners: Int) {
        if (context == null || imageView == null) return

        filePath?.let {
            if(!filePath.trim().isNullOrEmpty()){
                val centerCrop = CenterCrop()
                val roundTransform = RoundedCornersTransformation(App.context,
                    PixelUtil.dip2px(corners.toFloat()), 0)
                Glide.with(context)
                    .load(filePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存到SD卡
                    .skipMemoryCache(true)
                    .transforms(centerCrop,  roundTransform)
                    .into(imageView)
            }
        }

    }
    /**
     * Combines the placeholder and error rules of the URL version with the no-cache file loading
     * above. A blank path with placeHolder > 0 loads the rounded placeholder.
     */
    fun loadFileRoundedCorners(context: Context?,
                           imageView: ImageView?, filePath: String?,
                               placeHolder: Int, error: Int,
                               corners: Int
    ) {
        if (context == null || imageView == null) return
        val centerCrop = CenterCrop()
        val roundTransform = RoundedCornersTransformation(App.context,
            PixelUtil.dip2px(corners.toFloat()), 0)
        var requestBuilder: RequestBuilder<Drawable>

        if(filePath == null || filePath.trim().isNullOrEmpty()) {//没图片
            if(placeHolder > 0  ){
                requestBuilder = Glide.with(context).load(placeHolder)
                requestBuilder.transforms(centerCrop,  roundTransform).into(imageView)
            }
        } else {
            requestBuilder = Glide.with(context).load(filePath)
            if (placeHolder > 0) requestBuilder.placeholder(placeHolder)
            if (error > 0) requestBuilder.error(error)
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存到SD卡
                .skipMemoryCache(true)
                .transforms(centerCrop,  roundTransform).into(imageView)
        }

    }


    /**
     * Four-argument overload that behaves the same as loadRoundedCornersNoPlaceHolder.
     */
    fun loadRoundedCorners(context: Context?,
                           imageView: ImageView?,
                           url: String?, corners: Int) {
        if (context == null || imageView == null) return

        url?.let {
            if(!url.trim().isNullOrEmpty()){
                val centerCrop = CenterCrop()
                val roundTransform = RoundedCornersTransformation(App.context,
                    PixelUtil.dip2px(corners.toFloat()), 0)
                Glide.with(context)
                    .load(getRequestUrl(url))
                    .transforms(centerCrop,  roundTransform)
                    .into(imageView)
            }
        }



    }

    /**
     * A null file returns early. The file's existence is not checked before it is passed to Glide.
     */
    fun loadRoundedCornersForFile(context: Context?,
                                  imageView: ImageView?,
                                  file: File?, corners: Int) {
        if (context == null || imageView == null) return

        if(file == null) return

        val centerCrop = CenterCrop()
        val roundTransform = RoundedCornersTransformation(App.context,
            PixelUtil.dip2px(corners.toFloat()), 0)
        Glide.with(context)
            .load(file)
            .transforms(centerCrop,  roundTransform)
            .into(imageView)
    }

    /**
     * Logs the address before the null checks, so calls that load nothing are logged too. A blank
     * url loads placeHolder without the circle crop. Otherwise the raw url is loaded with a
     * time-based signature that bypasses the cache, then cropped to a circle.
     */
    fun loadCircleCrop(context: Context?, imageView: ImageView?, url: String?,placeHolder: Int) {
        Logger.d("圆角地址是："+url)
        if (context == null || imageView == null) return
        val requestOptions = RequestOptions()
            .circleCrop()

        if(url == null || url.trim().isNullOrEmpty()) Glide.with(context).load(placeHolder).into(imageView)
        else
            Glide.with(context).load(url)
                .signature(ObjectKey(System.currentTimeMillis()))
                .error(placeHolder)
                .placeholder(placeHolder)
                .apply(requestOptions).into(imageView)
    }



    /**
     * Wraps the address in GlideUrl so the Referer header is sent with the request. GlideUrl's
     * cache key is the URL string alone, so the header does not change caching.
     */
    private fun getRequestUrl(url: String): GlideUrl {
        return GlideUrl(url, LazyHeaders.Builder()
            .addHeader(KEY_REFERER, VALUE_REFERER).build())
    }



}
