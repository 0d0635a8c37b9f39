package com.android.custom.dianchang.util.email;

import android.content.Context;
import android.net.Uri;

import com.android.custom.dianchang.email.bean.LocalMsg;
import com.android.custom.dianchang.ui.email.receive.Utils;

import droidninja.filepicker.utils.ContentUriUtils;

/**
 * Helpers for mail and the files picked for it.
 */
public final class EmailUtils {
    private EmailUtils() {
    }

    /** The file path behind a picked content or file Uri. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        return ContentUriUtils.getFilePath(context, uri);
    }

    /** The cached message with this UID in the folder, or null. */
    public static LocalMsg getLocalMsg(String folderName, long uid) {
        return Utils.getLocalMsg(folderName, uid);
    }
}
