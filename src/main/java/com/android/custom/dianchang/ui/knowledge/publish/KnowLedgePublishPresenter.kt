/*
 * Publishes a knowledge entry after uploading its attached images, and also fetches the list of
 * knowledge types. The list-taking publish either saves the form at once or starts upLoadFile at
 * position 0. Each successful upload starts the next one, passing on the bsId the server returned
 * and the comma-joined file ids. After the last image it calls the ten-string publish, which posts
 * the form through saveMiddleGround. Every request sends the device's Android id as "identify", or
 * "test" when that id is null.
 */
package com.android.custom.dianchang.ui.knowledge.publish

import com.android.custom.dianchang.App
import com.android.custom.dianchang.api.ApiService
import com.android.custom.dianchang.api.dsl.extension.apiCallback
import com.android.custom.dianchang.api.factory.ServiceFactory
import com.android.custom.dianchang.base.mvp.BasePresenter
import com.android.custom.dianchang.bean.FileLocal
import com.android.custom.dianchang.util.DeviceUtils
import com.android.custom.dianchang.util.email.EmailUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.net.URLEncoder

class KnowLedgePublishPresenter : BasePresenter<IKnowLedgePublishUI>() {

    fun getKnowledgeTypes() {
        val hashMap = HashMap<String, String>()
        // Falls back to "test" when no Android id is available, so the map never holds a null
        // value.
        hashMap["identify"] = DeviceUtils.getAndroidId(App.context) ?: "test"
        ui?.showLoadingDialog(true)
        apiCallback(
            request = {
                ServiceFactory.getApiService(ApiService::class.java).getKnowledgeTypes(hashMap)
            },
            onResponse = {
                ui?.getKnowledgeTypesSuccess(it)
                ui?.dismissLoadingDialog()
            },
            onFinally = {
                ui?.dismissLoadingDialog()

            })
    }

    fun publish(
        powerName: String,
        addr: String,
        time: String,
        phenomenon: String,
        cause: String,
        solveWay: String,
        remark: String,
        mKindId: String,
        mListImg: List<FileLocal>
    ) {
        // With no images, nothing is uploaded, and the record id and fileIds are sent as empty
        // strings.
        if (mListImg.size == 0) {
            publish(powerName, addr, time, phenomenon, cause, solveWay, remark, "", "", mKindId)
        } else {
            // Starts the upload chain at index 0 with an empty bsId and an empty fileIds
            // accumulator.
            upLoadFile(
                mListImg,
                "",
                0,
                powerName,
                addr,
                time,
                phenomenon,
                cause,
                solveWay,
                remark,
                "",
                mKindId
            )
        }

    }


    // Uploads the images one at a time, collecting the file ids, then publishes.
    fun upLoadFile(
        imageData: List<FileLocal>?,
        bsId: String?,
        postion: Int,
        powerName: String,
        addr: String,
        time: String,
        phenomenon: String,
        cause: String,
        solveWay: String,
        remark: String,
        fileIds: String,
        klTypeId: String
    ) {


        // Resolves the content URI of the image at postion to a file path; postion must be a valid
        // index into imageData.
        val path = EmailUtils.getRealPathFromURI(activity, imageData?.get(postion)?.uri)
        val file = File(path)
        // The loading dialog is shown only for the first image; later recursive calls don't show
        // it again.
        if (postion == 0) ui?.showLoadingDialog(true)
        val identify = DeviceUtils.getAndroidId(App.context) ?: "test"
        val mHashMap = java.util.HashMap<String, RequestBody>()
        val photoRequestBody = RequestBody.create(
            MediaType.parse("multipart/form-data"), file
        )
        // The key closes the part name and appends a filename, so the part header carries the
        // URL-encoded file name.
        mHashMap["file\"; filename=\"" + URLEncoder.encode(file.name, "UTF-8")] = photoRequestBody
        mHashMap["identify"] = RequestBody.create(null, identify)
        mHashMap["bsType"] = RequestBody.create(null, "1")
        mHashMap["fileType"] = RequestBody.create(null, imageData?.get(postion)?.type)
        // This is empty on the first call; later calls carry the bsId returned by the previous
        // upload.
        mHashMap["bsId"] = RequestBody.create(null, bsId)
        apiCallback(
            request = {
                ServiceFactory.getUploadServiceNoSign(ApiService::class.java)
                    .uploadFile(mHashMap)
            },
            onResponse = {
                val index = postion + 1
                if (index == imageData!!.size) {
                    // This runs after the last image. For example, if three uploads return fileIds
                    // 7, 8 and 9, fileIds becomes "7,8,9", and the bsId from the last response
                    // becomes the record id.
                    publish(
                        powerName,
                        addr,
                        time,
                        phenomenon,
                        cause,
                        solveWay,
                        remark,
                        it.bsId.toString() + "",
                        fileIds + (if (fileIds.isEmpty()) "" else ",") + it.fileId,
                        klTypeId
                    )
                } else {
                    // The next upload starts only from inside the success callback, so the images
                    // upload one after another. A failed upload ends the chain without publishing.
                    upLoadFile(
                        imageData,
                        it.bsId,
                        index,
                        powerName,
                        addr,
                        time,
                        phenomenon,
                        cause,
                        solveWay,
                        remark,
                        fileIds + (if (fileIds.isEmpty()) "" else ",") + it.fileId,
                        klTypeId
                    )
                }
            },
            onFinally = {
                ui?.dismissLoadingDialog()
            }
        )
    }


    /**
     * Builds the form map and posts it. It is reached directly when there are no images, or after
     * the last image upload succeeds.
     */
    fun publish(
        powerName: String,
        addr: String,
        time: String,
        phenomenon: String,
        cause: String,
        solveWay: String,
        remark: String,
        bsid: String,
        fileIds: String,
        klTypeId: String
    ) {
        val hashMap = HashMap<String, String>()
        hashMap["powerName"] = powerName
        hashMap["address"] = addr
        hashMap["appearTime"] = time
        hashMap["phenomenon"] = phenomenon
        hashMap["cause"] = cause
        hashMap["solveWay"] = solveWay
        hashMap["remark"] = remark
        // The record id is the bsId from the uploads, or empty when there are no images.
        hashMap["id"] = bsid
        hashMap["identify"] = DeviceUtils.getAndroidId(App.context) ?: "test"
        hashMap["fileIds"] = fileIds
        hashMap["klTypeId"] = klTypeId
        ui?.showLoadingDialog(true)
        apiCallback(
            request = {
                ServiceFactory.getApiService(ApiService::class.java).saveMiddleGround(hashMap)
            },
            onResponse = {
                ui?.publishSuccess()
                ui?.dismissLoadingDialog()
            },
            onFinally = {
                ui?.dismissLoadingDialog()

            })
    }


}
