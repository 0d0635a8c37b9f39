/*
 * Uploads files one at a time as multipart requests, each sent with a device id, a batch id, a
 * fixed type "2" and the caller's file type. When the file type is "0", each file is first copied
 * to a new jpg and compressed. The upload block fills three parallel lists, the next block turns
 * them into UploadFile objects for the callback, and the final block closes the loading dialog.
 * Compressed copies are kept until onFinish hands them to ImageDeleteService.
 */
package com.android.custom.dianchang.ui.order

import android.net.Uri
import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.api.response.BaseResponse
import com.android.custom.dianchang.base.BaseActivity
import com.android.custom.dianchang.bean.UploadFile
import com.android.custom.dianchang.util.DeviceUtils
import com.android.custom.dianchang.util.FileManager
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.image.ImageCompress
import com.android.custom.dianchang.util.image.ImageDeleteService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 多文件上传
 */
class UploadFileHelper(val activity: BaseActivity?) {
    /**
     * Parallel lists: the same index describes the same uploaded file; they are cleared before
     * each run and after the callback.
     */
    private val fileIdList = ArrayList<String>()
    private val urlList = ArrayList<String>()
    private val localPathList = ArrayList<String>()

    /**
     * Batch id sent with every file; it is not reset between calls, so a reused helper starts a
     * new run with the previous run's id.
     */
    private var bsIdString = ""
    /**
     * Paths of compressed copies, kept across runs until onFinish.
     */
    private val mPictureList = ArrayList<String>()

    /***
     * @param imageFileType 文件类型，"0" 时先压缩再上传
     *     pathList 需要上传的路径
     */
    fun uploadFile(imageFileType: String, pathList: ArrayList<String>?,bsIdStr:String="", uriList: List<Uri>, callback: (String, ArrayList<UploadFile>) -> Unit) {
        // A null or empty list does nothing: no dialog and no callback.
        if (pathList != null && pathList.isNotEmpty()) {//有值的情况
            var uFileBean: BaseResponse<UploadFile>? = null
            activity?.showLoadingDialog(false)
            apiCallback({
                // a run that failed partway leaves nothing for this one
                fileIdList.clear()
                urlList.clear()
                localPathList.clear()
                for (index in 0 until pathList.size) {
                    val path = pathList[index]
                    // Without an upload directory every file is skipped with a toast, even when no
                    // compression is needed.
                    val saveFile = getSaveFile()
                    if (saveFile == null) {//如果文件不存在
                        ToastUtils.toastShort("文件不存在")
                        continue
                    }
                    val tempFile: File = run {
                        // Compressing a copy on the IO dispatcher leaves the file at path
                        // unchanged.
                        if (imageFileType == "0") { //需要压缩
                            withContext(Dispatchers.IO){
                                FileManager.getInstance().copyFile(path, saveFile!!) //copy一份需要删除
                                ImageCompress(saveFile!!.absolutePath, saveFile!!.absolutePath).compressImage()
                            }
                            mPictureList.add(saveFile.path)
                            Logger.d( "压缩前图片的路径outfilePath:${saveFile.path}");
                            saveFile
                        } else {
                            File(path)
                        }
                    }

                    // 创建 RequestBody，用于封装构建RequestBody
                    val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),
                            tempFile)
                    // MultipartBody.Part  和后端约定好Key，这里的partName是用file
                    val body = MultipartBody.Part.createFormData("file", tempFile.name, requestFile)
                    // 设备标识
                    val androidId = DeviceUtils.getAndroidId(App.context) ?: "test"
                    val identify = RequestBody.create(MediaType.parse("multipart/form-data"),
                            androidId)

                    // The caller's bsIdStr wins; otherwise a fresh helper sends an empty id for
                    // file 0 and file 0's returned id for later files.
                    val bsId: RequestBody = if(!bsIdStr.isNullOrEmpty()) RequestBody.create(MediaType.parse("multipart/form-data"), bsIdStr) else  RequestBody.create(MediaType.parse("multipart/form-data"), bsIdString)
                    // bsType RequestBody
                    val bsType = RequestBody.create(MediaType.parse("multipart/form-data"), "2")
                    // fileType RequestBody
                    val fileType = RequestBody.create(MediaType.parse("multipart/form-data"),imageFileType)
                    // Each upload waits for its response before the next file starts.
                    uFileBean = ServiceFactory.getUploadServiceNoSign(ApiService::class.java).uploadFile(identify, bsId, bsType, fileType, body)
                    // Earlier files' entries stay in the lists until the next run clears them.
                    if (uFileBean?.isRequestSuccess() != true) return@apiCallback uFileBean!! // the first failed file fails the run
                    if(!bsIdStr.isNullOrEmpty()){//如果传进来的bsId有值，要用传进来的
                        bsIdString = bsIdStr
                    }else if (index == 0) { //没有的话用第一个文件返回的
                        bsIdString = uFileBean?.data?.bsId ?: ""
                    }
                    fileIdList?.add(uFileBean?.data?.fileId ?: "")
                    urlList.add(uFileBean?.data?.filePath ?: "")
                    localPathList.add(path)
                }
                uFileBean!!
            }, {
                val uploadFileList = ArrayList<UploadFile>()
                // Pairs each file id with the server path and local path at the same index.
                fileIdList.forEachIndexed { index, s ->
                    uploadFileList.add(UploadFile(fileId = s, filePath = urlList[index], localPath = localPathList[index]))
                }
                callback(bsIdString, uploadFileList)
                // Clearing after the callback leaves the helper empty for its next run.
                fileIdList.clear()
                urlList.clear()
                localPathList.clear()
            }, null, null, {
                activity?.dismissLoadingDialog()
                true
            })
        }
    }

    private fun getSaveFile(): File? {
        val fileMgr = FileManager.getInstance()
        val photosMgrDir: File? = fileMgr.getImageUploadSaveDir()
        return if (photosMgrDir != null && photosMgrDir.exists()) {
            // For example uploadFile-<millis>.jpg; two calls within one millisecond get the same
            // name.
            val fileName = "uploadFile-" + System.currentTimeMillis()
            File(photosMgrDir, "$fileName.jpg")
        } else {
            null
        }
    }

    fun onFinish() {
        // The list is not cleared here, so a second call passes the same paths again.
        if (!mPictureList.isNullOrEmpty()) {//有压缩的需要删除
            ImageDeleteService.startService(activity, mPictureList);
        }
    }

}
