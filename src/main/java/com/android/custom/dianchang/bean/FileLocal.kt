package com.android.custom.dianchang.bean

import android.net.Uri

/**
 * A file picked on the device and not uploaded yet. type is sent as fileType: "0" image, "1" file.
 */
data class FileLocal(val uri: Uri?, val type: String?)
