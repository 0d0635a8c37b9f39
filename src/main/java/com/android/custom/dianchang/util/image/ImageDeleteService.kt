/*
 * Deletes files named in a list of paths on a background worker. startService puts the list into
 * an Intent extra and starts the service. IntentService then runs onHandleIntent off the main
 * thread, one intent at a time, and it reads the list back and removes each file that exists.
 */
package com.android.custom.dianchang.util.image

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.android.custom.dianchang.util.Logger
import java.io.File

class ImageDeleteService : IntentService("ImageDeleteService") {

    companion object {

        private const val TAG = "ImageDeleteService"

        private const val KEY_IMAGE_PATH_LIST = "key_image_path_list"

        /**
         * Returns without starting anything when there is no context or the list is null or empty,
         * so the service only starts when there is work.
         */
        fun startService(context: Context?, imagePathList: ArrayList<String>?) {
            if (context == null || imagePathList == null || imagePathList.size == 0) {
                return
            }
            val intent = Intent(context, ImageDeleteService::class.java)
            intent.putExtra(KEY_IMAGE_PATH_LIST, imagePathList)
            context.startService(intent)
        }

    }

    override fun onHandleIntent(intent: Intent?) {
        val imagePathList = intent?.getStringArrayListExtra(KEY_IMAGE_PATH_LIST)
        if (imagePathList == null || imagePathList.size == 0) {
            return
        }
        Logger.i(TAG, ">>>>>>> start image delete <<<<<<<<<<")

        // Null or empty entries are skipped, and paths with no file behind them are passed over.
        // The result of delete is not checked, so a file that could not be removed still shows in
        // the log like the others.
        for (imagePath in imagePathList) {
            if (imagePath == null || imagePath.isEmpty()) {
                continue
            }
            Logger.i(TAG, ">>>>>>> delete: $imagePath <<<<<<<<<<")
            val file = File(imagePath)
            if (file.exists()) {
                file.delete()
            }
        }

        Logger.i(TAG, ">>>>>>> end image delete <<<<<<<<<<")
    }

}
