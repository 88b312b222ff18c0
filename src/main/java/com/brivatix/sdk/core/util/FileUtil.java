package com.brivatix.sdk.core.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Folders of the SDK, and the closing of its files.
 */
public class FileUtil {

    private static final String CACHE_DIR_NAME = "sdk";

    /**
     * The SDK's cache folder (the HTTP cache lives there); set by checkCacheDir.
     */
    public static String CACHE_DOWNLOAD_DIR;

    /**
     * Makes the SDK's folder under the app's cache dir if it is missing, and remembers its path.
     */
    public static void checkCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w("FileUtil", "failed to create cache dir: " + dir.getAbsolutePath());
        }
        CACHE_DOWNLOAD_DIR = dir.getAbsolutePath();
    }

    /**
     * Closes the stream, if there is one; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
