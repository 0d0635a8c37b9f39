/*
 * Downloads a file over HTTP into a given directory and reports progress, success or failure
 * through an OnDownloadListener. The method builds an OkHttp client with 60-second timeouts,
 * creates the target directory and enqueues a GET request. The OkHttp callback then copies the
 * response body into the target file in 8 KB chunks, calling onDownloading with a percentage after
 * each chunk and onDownloadSuccess once the copy is flushed. Results from the enqueued request
 * arrive on OkHttp's dispatcher thread, so listener code cannot assume it runs on the main thread.
 */
package com.android.custom.dianchang.util.download

import android.os.Build
import com.android.custom.dianchang.util.CloseableUtils
import com.android.custom.dianchang.util.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object FileDownloadManager {
    private const val TAG = "FileDownloadManager"
    /**
     * Receives the outcome of one download; progress values are whole percentages from 0 to 100.
     */
    interface OnDownloadListener {
        fun onDownloadSuccess(file: File)
        fun onDownloading(progress: Int)
        fun onDownloadFailed(e: Exception)
    }
    fun downloadFileFromUrl(url: String, savePath: String, destFileName: String, listener: OnDownloadListener) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        val builder: OkHttpClient.Builder =OkHttpClient().newBuilder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
        // On API 16 through 20 a compat socket factory is installed; if that throws, the download
        // still goes ahead with the default factory and only a log line is written.
        if (Build.VERSION_CODES.JELLY_BEAN <= android.os.Build.VERSION.SDK_INT  && Build.VERSION_CODES.KITKAT_WATCH >= android.os.Build.VERSION.SDK_INT ) {
            try {
                builder.sslSocketFactory(SSLSocketFactoryCompat())
            } catch (e: Exception) {
                Logger.i(TAG,"downloadFileFromUrl #######set sslSocketFactory failure:$e");
            }
        }
        val dir= File(savePath)
        // The result of mkdirs is ignored; if the directory cannot be created, opening the
        // FileOutputStream fails later and the IOException branch reports it.
        if (!dir.exists()) dir.mkdirs()
        val destFile= File(dir, destFileName)
        try {
            val request = Request.Builder().get().url(url).build()
            builder.build().newCall(request).enqueue(object : Callback{
                override fun onFailure(call: Call, e: IOException) {
                    listener.onDownloadFailed(e)
                    Logger.d("onDownloadFailed")
                }
                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx status is reported as an IOException carrying the code, for
                    // example "HTTP 404", and nothing is written to disk.
                    if (!response.isSuccessful) {
                        response.close()
                        listener.onDownloadFailed(IOException("HTTP ${response.code()}"))
                        return
                    }
                    var fileSize = 0L
                    val responseBody = response.body()
                    if (null != responseBody) {
                        // contentLength is -1 when the server sends no length, and in that case
                        // onDownloading is never called.
                        fileSize = responseBody.contentLength()
                        inputStream = responseBody.byteStream()
                        if (null!=inputStream){
                            try {
                                outputStream = FileOutputStream(destFile)
                                val data=ByteArray(1024*8)
                                var total=0L;
                                var count=inputStream?.read(data) ?: 0
                                while (count !=-1){
                                    outputStream?.write(data,0,count)
                                    total+=count
                                    // Example: after 4096 of 16384 bytes, 4096 / 16384 * 100 gives
                                    // 25.
                                    val progress:Int = (total*1.0f / fileSize *100).toInt()
                                    if (fileSize > 0) listener.onDownloading(progress)
                                    count=inputStream?.read(data) ?: 0
                                }
                                outputStream?.flush()
                                listener.onDownloadSuccess(destFile)
                            } catch (e: IOException) {
                                // a broken connection or a failed write leaves no partial file
                                CloseableUtils.close(outputStream)
                                destFile.delete()
                                listener.onDownloadFailed(e)
                            } finally {
                                // the request runs asynchronously, so the streams are closed here once the body is read
                                CloseableUtils.close(inputStream)
                                CloseableUtils.close(outputStream)
                            }
                        }
                    }
                }
            })
        }catch (e:Exception){
            // Catches exceptions thrown while building or enqueuing the request, such as an
            // unparseable URL, and reports them on the caller's thread.
            listener.onDownloadFailed(e)
            Logger.i(TAG, "downloadFileFromUrl failure:$e");
        }finally {
            CloseableUtils.close(inputStream)
            CloseableUtils.close(outputStream)
        }
    }

}
