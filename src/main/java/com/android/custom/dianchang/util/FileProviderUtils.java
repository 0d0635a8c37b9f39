/*
 * Builds URIs and intent grants for sharing local files. On API 24 (Android 7.0) and newer it
 * hands out content URIs from FileProvider with temporary read or write grants. On older versions
 * it uses plain file URIs with no grant flags.
 */
package com.android.custom.dianchang.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.android.custom.dianchang.App;

import java.io.File;

/**
 * 适配7.0的文件工具类
 */

public class FileProviderUtils {
    /**
     * FileProvider.getUriForFile only accepts an authority that matches a provider registered by
     * the app, so this package-based name must agree with that registration.
     */
    public static final String AUTHORITIES = PackageUtils.getPackageName(App.INSTANCE.getContext()) + ".provider";

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getUriForFile24(context, file);
        }
        return Uri.fromFile(file);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Uri getUriForFile24(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITIES , file);
    }

    /**
     * <p>兼容7.0以上文件访问器</p>
     */
    public static void setIntentDataAndType(Context context,
                                            Intent intent,
                                            String type,
                                            File file,
                                            boolean writeAble) {
        // Read permission is always granted on the newer path so the receiving app can open the
        // content URI; write is added only on request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getUriForFile(context,file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }

    /**
     * <p>Intent授权</p>
     */
    public static void setIntentPermission(Intent intent,
                                           boolean readAble,
                                           boolean writeAble) {
        // Below API 24 no flags are added, because file URIs carry no grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (readAble) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }
}
