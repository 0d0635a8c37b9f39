package com.android.custom.dianchang.ui.order

/**
 * @description: 处理文件上传上传后返回id和地址
 */
data class UploadFileHelperBean(
    var bsIdStr: String = "",
    var fileIdList: ArrayList<String> = arrayListOf(),
    var urlList: ArrayList<String> = arrayListOf(),
    var localList: ArrayList<String> = arrayListOf()
)
