/*
 * Drives the order-operate screen: it uploads picked files one at a time, submits either a work
 * report or a close-order request with the collected file ids, and fetches a badge count. The
 * field mbsIdStr is state shared by these calls. uploadFile sends it as the bsId part and sets it
 * from the first upload's response. operateOrder then overwrites it with bsIdStr, or with an empty
 * string when there are no file ids. Each request goes through apiCallback, with the loading
 * dialog shown before the call and dismissed in onFinally or onError.
 */
package com.android.custom.dianchang.ui.order.operate

import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.api.response.BaseResponse
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.bean.UploadFile
import com.android.custom.dianchang.util.DeviceUtils
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.MediaFileUtil
import com.android.custom.dianchang.util.UserManager

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class OrderOperatePresenter : BasePresenter<IOrderOperateUI>() {
    /**
     * Starts empty, so the first upload of a batch sends an empty bsId unless an earlier call
     * already set this field.
     */
    var mbsIdStr = ""


    fun operateOrder(
        orderId: Int?,
        workContent: String,
        remark: String,
        fee: String,
        bsIdStr: String
    ) {
        ui?.showLoadingDialog(false)
        // Joins the string forms of both lists with a comma, then trims a stray comma at either
        // end. For example, if the picture list renders empty and the attachments render as "7",
        // the result ",7" becomes "7".
        var fileIds = ui?.pictureList.toString() + "," + ui?.attachList
        if (fileIds.startsWith(",")) {
            fileIds = fileIds.drop(1)
        }
        if (fileIds.endsWith(",")) {
            fileIds = fileIds.dropLast(1)
        }
        // With no file ids, an empty bsId is sent instead of bsIdStr.
        mbsIdStr = if (fileIds.isNullOrEmpty()) {
            ""
        } else {
            bsIdStr
        }


        apiCallback({
            Logger.d("提交操作：mbsIdStr：$mbsIdStr")
            val apiService: ApiService = ServiceFactory.getApiService(ApiService::class.java)

            // The UI's type picks the endpoint: TYPE_REPORT saves a work report, and any other
            // type closes the order. The fee is sent only when closing. This line needs the UI to
            // still be attached when the block runs.
            return@apiCallback if (ui!!.type == OrderOperateActivity.TYPE_REPORT) {
                //进行中、提报
                apiService.saveOrderWorkReport(orderId, workContent, remark, mbsIdStr, fileIds)
            } else {//完工
                apiService.closeOrder(
                    orderId,
                    workContent, remark, mbsIdStr, fileIds,
                    fee
                )
            }
        }, {
            // onError is empty, so on failure the only effect is that onFinally dismisses the
            // dialog.
            ui?.operateSuccess()
        }, onError = {}, onFinally = {
            ui?.dismissLoadingDialog()
            true
        })
    }

    fun cornerMarkNum() {
        val token = UserManager.getInstance().token
        // Without a token, no request is made and the badge stays unchanged.
        if (token.isNullOrEmpty()) {
            return
        }
        DeviceUtils.getAndroidId(App.context)

        apiCallback({
            val apiService: ApiService = ServiceFactory.getApiService(ApiService::class.java)
            return@apiCallback apiService.cornerMarkNum()
        }, onResponse = {
            if (!isUIDestroyed) {
                ui?.cornerMarkNumSuc(it)
                ui?.dismissLoadingDialog()
            }
        }, onError = { ui?.dismissLoadingDialog() })
    }

    fun uploadFile(pathList: List<String>?) {
        // A null or empty list counts as success right away, with no dialog and no request.
        if (pathList.isNullOrEmpty()) {
            ui?.fileUploadSuccess()
            return
        }
        ui?.showLoadingDialog(false)

        // Holds the most recent upload response; it is overwritten for each file.
        var data: BaseResponse<UploadFile>? = null

        apiCallback({
            // Files are uploaded one after another inside a single callback block, so each upload
            // returns before the next one starts.
            pathList.forEachIndexed { index, path ->
                //创建文件
                val file = File(path ?: "")
                val fileRequestBody: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                val filePart = MultipartBody.Part.createFormData("file", file.name, fileRequestBody)
                //创建入参
                val androidId = DeviceUtils.getAndroidId(App.context) ?: "test"
                val androidIdBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), androidId)
                val bsIdBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), mbsIdStr)
                val fileSource = "2"
                val fileSourceBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), fileSource)
                // A path recognised as an image is sent with type "0"; anything else is sent with
                // "1".
                val fileType = if (MediaFileUtil.isImageFileType(path)) "0" else "1"
                val fileTypeBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), fileType)

                //创建请求体
                val uploadService = ServiceFactory.getUploadServiceNoSign(ApiService::class.java)
                data = uploadService.uploadFile(
                    androidIdBody,
                    bsIdBody,
                    fileSourceBody,
                    fileTypeBody,
                    filePart
                )
                // the first failed upload is the result, so no failure is hidden by a later file
                if (data?.isRequestSuccess() != true) return@apiCallback data!!
                // the first upload yields the bsId used for the remaining files
                if (index == 0) {
                    mbsIdStr = data?.data?.bsId ?: ""
                }
            }
            // With every file uploaded, the last file's response is returned, so the success
            // callback runs once.
            return@apiCallback data!!
        }, {
            // Runs once, only after every file has uploaded successfully.
            ui?.fileUploadSuccess()
        }, onFinally = {
            ui?.dismissLoadingDialog()
            true
        })
    }

}
