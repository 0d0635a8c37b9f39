/*
 * Describes a published app release and checks it against the version code of the installed app.
 */
package com.android.custom.dianchang.bean

import android.content.Context
import com.android.custom.dianchang.util.PackageUtils

data class UpdateAppBean(

        var id: Int,
        var verAlias: String,
        var verDesc: String,
        var verNo: Int,
        var verUrl: String,
        var updateFlag: Int // 0：普通更新；1：强制更新
) {
        fun hasNewVersion(context: Context): Boolean {
                // The check is strictly greater, so verNo 5 against an installed 5 reports no
                // update.
                return verNo > PackageUtils.getVersionCode(context)
        }

        fun isForceUpdate(): Boolean {
                // Any flag other than 1, not only 0, counts as an optional update.
                return updateFlag == 1
        }
}
