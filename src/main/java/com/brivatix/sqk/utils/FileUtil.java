package com.brivatix.sqk.utils;

import android.content.Context;

import com.brivatix.sqk.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件目录
 * <p>
 * The app's folders live in its external files dir, or in its internal files dir when no external
 * storage is available. The paths are fixed the first time this class is used, which must be after
 * MyApplication.onCreate has set the application.
 */
public class FileUtil {
    /**
     * 根目录
     */
    private static final String ROOT_DIR = getRootDir(MyApplication.application);

    /**
     * 图片缓存目录
     */
    public static final String CACHE_IMAGE_DIR = ROOT_DIR + File.separator + "image";

    /**
     * 分享用的 app logo
     */
    public static final String SHARE_LOGO = CACHE_IMAGE_DIR + File.separator + "app_logo.png";

    /**
     * Both must be declared in this order: CACHE_IMAGE_DIR and SHARE_LOGO are built from ROOT_DIR
     * during class initialization.
     */
    private static String getRootDir(Context context) {
        // Null when external storage is not available, and then the internal files dir is used.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 创建缓存目录
     */
    public static void checkCacheDir() {
        File imageDir = new File(CACHE_IMAGE_DIR);
        if (!imageDir.exists()) {
            // Also creates any missing parent folders.
            imageDir.mkdirs();
        }
    }

    /**
     * 拷贝 assets 文件
     *
     * @param assetName assets 中的文件名
     * @param destPath  目标文件路径，已存在则覆盖
     */
    public static void copyAssetsFiles(Context context, String assetName, String destPath) {
        File destFile = new File(destPath);
        File parentFile = destFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // If the asset cannot be opened, the destination is never touched and an existing copy
            // stays.
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(destFile);
            // Copied in 8 KB chunks, so large assets are never held in memory whole.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A half-written copy is removed, so the next start tries again.
            if (outputStream != null) {
                closeQuietly(outputStream);
                // Nulled so the finally block does not close the stream a second time.
                outputStream = null;
                destFile.delete();
            }
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
