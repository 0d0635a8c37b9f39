/*
 * Glide transformation that draws the source onto a same-size ARGB_8888 bitmap from the pool as a
 * rounded rectangle filled by a bitmap shader, leaving the corners and margin transparent. The
 * disk cache key, equals and hashCode all use radius and margin, so Glide treats instances with
 * equal values as the same transformation and can reuse their cached results.
 */
package com.android.custom.dianchang.widget.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Rounds the image's corners by radius pixels, inset by margin pixels.
 */
class RoundedCornersTransformation(context: Context, private val radius: Int, private val margin: Int) :
    BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // The pooled bitmap is marked as having alpha so the transparent corners are kept.
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // With CLAMP and no shader matrix, each output pixel takes the source pixel at the same
        // place, so the image is cut rather than scaled.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // A 100x100 source with margin 4 fills 4..96 on each axis, and the 4 px border stays
        // transparent.
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        Canvas(bitmap).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("RoundedCornersTransformation($radius,$margin)".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) =
        other is RoundedCornersTransformation && other.radius == radius && other.margin == margin

    override fun hashCode() = radius * 31 + margin
}
