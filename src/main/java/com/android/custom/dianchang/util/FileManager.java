/*
 * Manages an app folder named by APP_DIR_NAME on external storage, creating it and its named
 * subfolders lazily whenever a getter asks for one. Each getter goes through getDirPath, which
 * calls initIfNeed. initIfNeed first triggers a once-only background wipe of the WebView and cache
 * directories, keyed by a stored preference flag. It then creates the root folder if mAppDir is
 * unset or missing. copyFile is a separate byte copy that reports failures only by printing them.
 */
package com.android.custom.dianchang.util;

import android.content.Context;
import android.os.Environment;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.sp.SPManagerDefault;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileManager {
    /**
     * Root folder under external storage; it is null until initIfNeed runs, and it is rebuilt if
     * the directory has disappeared.
     */
    private File mAppDir;
    private static final String APP_DIR_NAME = "MrCar";
    private static final String IMAGE_DIR_NAME = "image";
    private static final String UPLOAD_SAVE_DIR_NAME = "image-upload";
    private static final String APK_SAVE_DIR_NAME = "apk";
    private static final String email_save_dir_name = "email";
    private static final String file_save_dir_name = "file";
    private static final String KEY_CACHE_DELETED = "keyCacheDeleted";

    private FileManager() {

    }

    public static FileManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees a single instance across threads.
     */
    private static final class Singleton {
        private static final FileManager INSTANCE = new FileManager();
    }

    public void init() {
        initIfNeed();
    }

    private void initIfNeed() {
        deleteCacheIfNeed();
        if (mAppDir != null && mAppDir.exists()) { // 已经创建了
            return;
        }

        mAppDir = new File(Environment.getExternalStorageDirectory(), FileManager.APP_DIR_NAME);
        if (!mAppDir.exists()) { // 目录未创建
            //创建文件夹
            mAppDir.mkdir();
            if (!mAppDir.exists()) {
                mAppDir.mkdirs();
            }
        }
    }

    private void deleteCacheIfNeed() {
        if (SPManagerDefault.getInstance().getBoolean(KEY_CACHE_DELETED, false)) { // 已经删除过了
            return;
        }
        // 删除...
        SPManagerDefault.getInstance().putBoolean(KEY_CACHE_DELETED, true);
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the deletion is discarded, so a failed wipe leaves no trace.
                try {
                    // 删除webview缓存文件夹
                    File webviewCacheDir = App.INSTANCE.getContext().getDir("webview", Context.MODE_PRIVATE);
                    if (webviewCacheDir != null && webviewCacheDir.exists()) {
                        deleteDirAllFile(webviewCacheDir);
                    }
                    // 删除内部存储的cache目录的文件
                    File appCacheDir = App.INSTANCE.getContext().getCacheDir();
                    if (appCacheDir != null && appCacheDir.exists()) {
                        deleteDirAllFile(appCacheDir);
                    }
                } catch (Throwable throwable) {
                }
            }
        });
    }

    private void deleteDirAllFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // An empty or unlistable directory returns here before reaching file.delete, so that
            // directory itself is kept.
            if (files == null || files.length == 0) {
                return;
            }
            // Subdirectories are emptied recursively first, since File.delete removes only files
            // and empty directories.
            for (File subFile : files) {
                if (subFile.isDirectory()) {
                    deleteDirAllFile(subFile);
                }
                subFile.delete();
            }
        }
        file.delete();
    }

    public File getApkSaveDir() {
        return getDirPath(APK_SAVE_DIR_NAME);
    }

    public File getImageSaveDir() {
        return getDirPath(IMAGE_DIR_NAME);
    }

    public File getImageUploadSaveDir() {
        return getDirPath(UPLOAD_SAVE_DIR_NAME);
    }

    public File getEmailFile() {
        return getDirPath(email_save_dir_name);
    }

    public File getAttachSaveDir() {
        return getDirPath(file_save_dir_name);
    }

    private File getDirPath(String dirName) {
        initIfNeed();
        File dir = new File(mAppDir.getAbsolutePath(), dirName);
        if (!dir.exists()) {
            dir.mkdir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }


    /**
     * 拷贝文件
     */
    public void copyFile(final String path, final File outputFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File sourceFile = new File(path);
            fileInputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(outputFile);
            // Copies in 1 KB chunks until read returns -1 at end of stream; exceptions are printed
            // and swallowed, so a caller cannot tell a partial or failed copy from success.
            byte[] temp = new byte[1024];
            int read = fileInputStream.read(temp);
            while (read > 0) {
                fileOutputStream.write(temp, 0, read);
                read = fileInputStream.read(temp);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseableUtils.close(fileInputStream);
            CloseableUtils.close(fileOutputStream);
        }
    }
}
