/*
 * Compresses a photo on disk into a JPEG at a target path, shrinking it so its longer edge is at
 * most targetImageSize pixels and turning it upright by its EXIF orientation. compressImage first
 * reads only the bounds to pick a power-of-two inSampleSize, decodes at that size, then applies a
 * rotate-and-scale matrix before writing at JPEG quality 85. If decoding in ARGB_8888 runs out of
 * memory, or the output reaches maxFileLength, it runs once more in RGB_565. If RGB_565 also runs
 * out of memory, the source is copied unchanged when it is small and unrotated. Each call
 * overwrites targetPath, and deletes the source first when both paths match.
 */
package com.android.custom.dianchang.util.image

import androidx.exifinterface.media.ExifInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log

import com.android.custom.dianchang.App
import com.android.custom.dianchang.util.CloseableUtils
import com.android.custom.dianchang.util.Logger

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Sizes are in pixels except maxFileLength and dontCompressMinFileLength, which are byte counts (2
 * MiB and 1 MiB by default); imageMinSize bounds the sampling and imageMaxSize bounds the copy
 * fallback.
 */
class ImageCompress(
    private val sourcePath: String,
    private val targetPath: String,
    private val targetImageSize: Int = 1000,
    private val imageMinSize: Int = 512,
    private val imageMaxSize: Int = 4096,
    private val maxFileLength: Int = 2 * 1024 * 1024,
    private val dontCompressMinFileLength: Int = 1 * 1024 * 1024
) {

    /**
     * Starts with ARGB_8888 at quality 85, the only combination from which the lower-quality retry
     * can be triggered.
     */
    fun compressImage(): Boolean {
        return compressImage(Bitmap.Config.ARGB_8888, 85);
    }

    /**
     * Returns the result of Bitmap.compress, of the single retry, or of the copy fallback; an
     * ordinary exception is only logged, so the result is whatever compressSuccess held when it
     * was thrown.
     */
    private fun compressImage(bitmapConfig: Bitmap.Config, qualityCompress: Int): Boolean {
        var compressSuccess = false
        var isNeedRepeatCompress = false
        var isNeedRepeatCompressWithLowQuality = false
        var sourceBitmap: Bitmap? = null
        var fos: FileOutputStream? = null
        var rotateBitmap: Bitmap? = null
        var orientation = 0f
        Logger.i(TAG, "start compress bitmapConfig = $bitmapConfig")
        val options = BitmapFactory.Options()
        try {
            //step 1计算图片压缩比
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight
            // are filled, which the sample-size step and the copy fallback both read.
            BitmapFactory.decodeFile(sourcePath, options)
            if (App.isDebug()) {
                val sourceFile = File(sourcePath)
                Logger.i(TAG, "压缩&旋转前图片大小 width:" + options.outWidth + ",height:" + options.outHeight + ',' +
                        "size:" + if (sourceFile.exists()) sourceFile.length() else 0)
            }
            try {
                System.gc()
                Thread.sleep(100)
            } catch (e: Throwable) {
                Logger.i(TAG, "GC和Sleep过程出错:$e")
            }
            options.inSampleSize = calculateInSampleSize(options)
            // Turning bounds-only mode off makes the next decode allocate pixels; the 16 KB array
            // is given to the decoder as scratch space.
            options.inJustDecodeBounds = false
            options.inPreferredConfig = bitmapConfig
            options.inPurgeable = true
            options.inInputShareable = true
            options.inTempStorage = ByteArray(16 * 1024)

            //step 2 解码位图
            sourceBitmap = BitmapFactory.decodeFile(sourcePath, options)
            val matrix = Matrix()
            // Sampling rounds down to a power of two, so the sampled bitmap may still exceed
            // targetImageSize; the scale closes that gap, e.g. a 2000x1500 sample gives 0.5 and a
            // 1000x750 result.
            val scale = getTargetScale(sourceBitmap!!)
            orientation = getPhotoOrientation(getImageOrientation()).toFloat()
            Logger.i(TAG, "压缩旋转前图片旋转角度 " + orientation + ",缩放比例:" + scale)
            // Scaling is uniform, so applying it after the rotation gives the same size; a 90 or
            // 270 degree turn swaps width and height in the output.
            matrix.postRotate(orientation)
            matrix.postScale(scale, scale)
            rotateBitmap = Bitmap.createBitmap(
                sourceBitmap, 0, 0,
                sourceBitmap.width, sourceBitmap.height, matrix, true
            )
            // The source is removed only after its pixels are in memory, so decoding has finished
            // before the path is replaced.
            if (sourcePath == targetPath) {
                val file = File(sourcePath)
                if (file.exists()) {
                    file.delete()
                }
            }
            val file = File(targetPath)
            fos = FileOutputStream(file)
            compressSuccess = rotateBitmap!!.compress(Bitmap.CompressFormat.JPEG, qualityCompress, fos)
            if (App.isDebug()) {
                val targetFile = File(targetPath)
                Logger.i(TAG, "压缩后图片大小 width:" + rotateBitmap.width + ",height:" + rotateBitmap.height + ",size:" +
                        if (targetFile.exists()) targetFile.length() else 0)
            }
            fos!!.flush()
            // The low-quality retry is limited to an ARGB_8888 pass at quality 85 or more, so the
            // RGB_565 retry never re-enters this branch.
            if (file.exists() && (file.length() >= maxFileLength && bitmapConfig == Bitmap.Config.ARGB_8888 && qualityCompress >= 85)) {
                // 压缩以后如果图片的大小超过2M，则需要重新压缩
                isNeedRepeatCompressWithLowQuality = true
                Logger.i(TAG, "配置ARGB_8888&压缩质量>=85,压缩完之后图片大小仍然大于2M，需要降低质量继续压缩")
            }
        } catch (e: Exception) {
            Logger.i(TAG, "e: Exception = $e")
        } catch (e: OutOfMemoryError) {
            Logger.i(TAG, "e: OutOfMemoryError = $e")
            Logger.i(TAG, "当前decode格式：$bitmapConfig")
            // RGB_565 needs half the bytes per pixel of ARGB_8888, so it is tried next; once
            // RGB_565 has failed there is no cheaper format left, and the copy fallback decides
            // the result.
            if (bitmapConfig == Bitmap.Config.ARGB_8888) {
                isNeedRepeatCompress = true
            } else if (bitmapConfig == Bitmap.Config.RGB_565) {
                //如果第二次压缩也失败，那就只能拷贝文件
                Logger.i(TAG, "两次压缩都失败，直接拷贝文件")
                isNeedRepeatCompress = false
                compressSuccess = copyFileIfNeed(sourcePath, targetPath, options.outWidth, options.outHeight, orientation)
            }
        } finally {
            // Both bitmaps are recycled and the stream closed on every path before any retry, so
            // the second attempt does not hold the first attempt's memory.
            if (null != sourceBitmap && !sourceBitmap.isRecycled) {
                sourceBitmap.recycle()
            }
            if (null != rotateBitmap && !rotateBitmap.isRecycled) {
                rotateBitmap.recycle()
            }
            CloseableUtils.close(fos)
        }
        // Recursion happens at most once: the nested call uses RGB_565, which neither sets the
        // low-quality flag nor, on OutOfMemoryError, the repeat flag. An oversized result is
        // retried at 80, a memory failure at 85.
        if (isNeedRepeatCompress || isNeedRepeatCompressWithLowQuality) {
            Logger.i(TAG, "isNeedRepeadCompress = $isNeedRepeatCompress")
            val recompressQuality = if (isNeedRepeatCompressWithLowQuality)
                80
            else
                85
            //递归再次进行压缩
            compressSuccess = compressImage(
                Bitmap.Config.RGB_565,
                recompressQuality
            )
        }
        return compressSuccess
    }

    @Throws(IOException::class)
    private fun getImageOrientation(): Int {
        // Reading EXIF can throw IOException; inside compressImage it is caught as an Exception
        // and the attempt ends before anything is written.
        val exifInterface = ExifInterface(sourcePath)
        return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }

    /**
     * 图片缩放比例获取
     */
    private fun getTargetScale(bitmap: Bitmap): Float {
        val height = bitmap.height
        val width = bitmap.width
        // Comparing each side's share of the sum is the same as comparing height with width, and a
        // square image takes the width branch. Images already within targetImageSize keep scale 1,
        // so nothing is enlarged.
        val sideSum = height.toFloat() + width.toFloat()
        val heightPercent = height / sideSum
        val widthPercent = width / sideSum
        var scale = 1f
        if (heightPercent > widthPercent) {
            if (height > targetImageSize) {
                scale = targetImageSize / height.toFloat()
            }
        } else {
            if (width > targetImageSize) {
                scale = targetImageSize / width.toFloat()
            }
        }
        return scale
    }

    /**
     * 根据需求的宽和高以及图片实际的宽和高计算SampleSize
     *
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options): Int {
        //计算出实际宽高和目标宽高的比率
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // Images with both sides within targetImageSize are decoded at full size. Example with
        // 4000x3000 and target 1000: the ratios round to 3 and 4 and 3 is kept; 12,000,000/9 is
        // under the 2,000,000 area limit; rounding down to a power of two gives 2; 2000x1500 stays
        // above imageMinSize, so 2 is returned.
        if (height > targetImageSize || width > targetImageSize) {
            inSampleSize = Math.round(height.toFloat() / targetImageSize.toFloat());
            val widthRatio = Math.round(width.toFloat() / targetImageSize.toFloat());
            inSampleSize = if (inSampleSize >= widthRatio) widthRatio else inSampleSize
            Logger.i(TAG, "获取inSampleSize:第一次计算(根据宽高比) - $inSampleSize")
            // 产生Bitmap图片数据大小
            val rawSize = (width * height).toFloat();
            //超过目标尺寸2倍的，继续缩放
            val limitSize = (targetImageSize * targetImageSize * 2).toFloat();
            var sampleSize = inSampleSize;
            // Raises the factor one step at a time until the sampled area is within twice
            // targetImageSize squared.
            while (rawSize / (sampleSize * sampleSize) > limitSize) {
                sampleSize++;
            }
            inSampleSize = sampleSize;
            Log.i(TAG, "获取inSampleSize:第二次计算(根据面积) - " + inSampleSize);
            //修复为2的倍数
            var correctPowerOf = 0;
            // Finds the largest power of two not above inSampleSize, e.g. 3 gives 2 and 5 gives 4,
            // because the loop stops once the next power would exceed it.
            while (Math.pow(2.0, correctPowerOf.toDouble()) < inSampleSize && Math.pow(2.0, (correctPowerOf + 1).toDouble()) <= inSampleSize) {
                correctPowerOf++;
            }
            inSampleSize = Math.pow(2.0, correctPowerOf.toDouble()).toInt();
            Log.i(TAG, "获取inSampleSize:第三次计算(修复成2的倍数) - " + inSampleSize);
            //根据最小尺寸修复
            while ((height / inSampleSize < imageMinSize || width / inSampleSize < imageMinSize) && inSampleSize >= 2) {
                inSampleSize /= 2;
            }
            Log.i(TAG, "获取inSampleSize:第四次计算(根据256计算出来的最终结果) - " + inSampleSize);
        }
        return inSampleSize
    }

    /**
     * 不需要压缩位图的时候，直接拷贝文件
     */
    private fun copyFileIfNeed(sourcePath: String, targetPath: String, width: Int, height: Int, degrees: Float): Boolean {
        var copySuccess = false
        val sourceFile = File(sourcePath)
        // Copying is allowed only for an unrotated image under imageMaxSize on both sides and
        // under dontCompressMinFileLength bytes; otherwise false is returned and nothing is
        // written.
        if (degrees == 0f && width < imageMaxSize && height < imageMaxSize && sourceFile.exists()
            && sourceFile.length() < dontCompressMinFileLength
        ) {
            copySuccess = copyFile(sourcePath, targetPath)
            Log.i(TAG, "满足图片不需要压缩条件，直接拷贝文件，拷贝成功?$copySuccess")
        }
        return copySuccess
    }

    /**
     * 拷贝文件
     */
    private fun copyFile(sourcePath: String, targetPath: String): Boolean {
        var copied = true
        // Matching paths count as already copied; a missing source returns false without creating
        // the target; use closes both streams even when a read or write throws.
        if (sourcePath == targetPath) return true
        val file = File(sourcePath)
        if (file.exists()) {
            FileInputStream(sourcePath).use { `in` ->
                FileOutputStream(targetPath).use { out ->
                    val buffer = ByteArray(8 * 1024)
                    var len = `in`.read(buffer)
                    while (len != -1) {
                        out.write(buffer, 0, len)
                        len = `in`.read(buffer)
                    }
                }
            }
        } else {
            copied = false
        }
        return copied
    }

    /**
     * Only the three pure rotation tags map to degrees; mirrored, transposed, normal or unknown
     * values give 0, so such images are written without turning.
     */
    private fun getPhotoOrientation(orientation: Int): Int {
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                return 90
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                return 180
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                return 270
            }
        }
        return 0
    }

    companion object {
        private const val TAG = "ImageCompress"
    }
}
