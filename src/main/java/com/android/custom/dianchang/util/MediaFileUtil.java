/*
 * Maps a path's extension to a MIME type through the platform MimeTypeMap; isImageFileType builds
 * on getMimeType.
 */
package com.android.custom.dianchang.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MediaFileUtil {
    private MediaFileUtil() {
    }

    /** Whether the path's extension names an image type. */
    public static boolean isImageFileType(String path) {
        String type = getMimeType(path);
        return type != null && type.startsWith("image/");
    }

    static String getMimeType(String path) {
        // No dot means no extension; "photo.JPG" yields "jpg" after lowercasing, which is then
        // looked up in the map.
        if (path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
