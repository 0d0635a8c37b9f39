package com.android.custom.dianchang.util.email;

import android.content.Context;
import android.net.Uri;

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
}
