package com.android.custom.dianchang.baidumap.work_manager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.custom.dianchang.baidumap.PointerUploadManager

/**
 * 上传定位点: sends the stored points through PointerUploadManager.
 */
class UploadPointWork(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        // Maps the boolean result of PointerUploadManager.upload to success or failure, so a false
        // return ends this run as failure without a retry.
        return if (PointerUploadManager.upload(applicationContext)) Result.success() else Result.failure()
    }
}
