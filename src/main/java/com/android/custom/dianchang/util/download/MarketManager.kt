/*
 * Checks whether known app stores are installed and launches the system installer for a downloaded
 * APK. A fixed map ties channel names to store package names. hasChannelMarket checks the store
 * for one channel, and hasMarket scans the stores in turn. Both query the PackageManager of the
 * application context and treat NameNotFoundException as "not installed". installApk builds a VIEW
 * intent for the APK, using a content URI from FileProviderUtils on Android 7.0 and above and a
 * plain file URI below it.
 */
package com.android.custom.dianchang.util.download

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.android.custom.dianchang.App
import com.android.custom.dianchang.util.FileProviderUtils
import com.android.custom.dianchang.util.Logger
import java.io.File

object MarketManager {
    private const val TAG = "UpdateManager"
    private const val CHANNEL_OFFICIAL = "official"
    /**
     * Keys are channel identifiers and values are the package name of that channel's app store.
     */
    private val CHANNEL_MARKET = mapOf(
            "yyb" to "com.tencent.android.qqdownloader",
            "qh360" to "com.qihoo.appstore",
            "baidu" to "com.baidu.appsearch",
            "xiaomi" to "com.xiaomi.market",
            "huawei" to "com.huawei.appmarket",
            "wandoujia" to "com.wandoujia.phoenix2",
            "zhushou91" to "com.dragon.android.pandaspace",
            "anzhuo" to "com.hiapk.marketpho"
    )

    /**
     * Returns false for a channel that is not in the map. Otherwise it returns true only if the
     * mapped package is found, and the flag also matches packages that were removed but kept their
     * data.
     */
    private fun hasChannelMarket(channel: String): Boolean {
        if (CHANNEL_MARKET.containsKey(channel)) {
            val packageName = CHANNEL_MARKET[channel]
            if (packageName.isNullOrEmpty()) return false
            return try {
                val applicationInfo = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    App.INSTANCE.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                } else {
                    App.INSTANCE.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                }
                val has = applicationInfo != null
                Logger.i(TAG, "hasChannelMarket? $has::$channel ," + packageName)
                has
            } catch (e: PackageManager.NameNotFoundException) {
                //com.xx.market maybe not exists, then catch
                false
            }
        }
        return false
    }

    private fun hasMarket(): Boolean {
        // Returns at the first store found, so the log lists each store checked up to that point.
        for ((channel, packageName) in CHANNEL_MARKET) {
            try {
                val applicationInfo = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    App.INSTANCE.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                } else {
                    App.INSTANCE.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                }
                val has = applicationInfo != null
                Logger.i(TAG, "hasMarket? $has::$channel ," + packageName)
                if (has) return true
            } catch (e: PackageManager.NameNotFoundException) {
                //com.xx.market maybe not exists, then catch
            }
        }
        return false
    }

    /**
     * 安装apk
     *
     * @param context
     * @param filePath 文件路径
     */
    fun installApk(
            context: Context,
            filePath: String
    ) {
        val apkFile = File(filePath)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This assignment replaces the NEW_TASK flag set above with only the read grant, which
            // lets the installer read the content URI; the addFlags call below restores NEW_TASK.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(FileProviderUtils.getUriForFile(context, apkFile), "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        // NEW_TASK is needed when the context is not an Activity, and it is applied on both SDK
        // branches.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity throws ActivityNotFoundException if no app handles the intent, and that
        // exception is not caught here.
        context.startActivity(intent)
    }

}
