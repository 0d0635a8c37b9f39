package com.android.custom.dianchang.util;

import java.io.File;

/**
 * The MIME type a downloaded file is opened with.
 */
public final class DownLoadFileUtil {
    private static final DownLoadFileUtil INSTANCE = new DownLoadFileUtil();

    public static DownLoadFileUtil get() {
        return INSTANCE;
    }

    /** The type from the file's extension, or any type when it is unknown. */
    public String getMIMEType(File file) {
        String type = MediaFileUtil.getMimeType(file.getName());
        return type == null ? "*/*" : type;
    }
}
