package com.brivatix.sqk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Bitmap helpers for turning picked images into files that can be uploaded.
 */
public class PicUtils {
    private static final String TAG = "PicUtils";
    private static final String PNG = "png";
    private static final String JPG = "jpg";
    private static final String JPEG = "jpeg";
    private static final String BMP = "bmp";
    private static final List<String> fileSuffixes = Arrays.asList(PNG, JPG, JPEG, BMP);

    public static String convertToJpg(Context context, File file) {
        // Every call writes to the same path, so each conversion overwrites the previous result.
        String filepath = String.format("%s/Image/convert.jpg", context.getFilesDir());
        File newImageFile = new File(filepath);
        File parentFile = newImageFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }


        // decodeFile returns null for an unreadable or non-image file; nothing is written then.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filepath));
            // Quality 100 is the top of the 0–100 JPEG range.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            if (compressed) {
                bufferedOutputStream.flush();
            }
            // The stream is closed only on the normal path; an IOException from flush leaves it
            // open.
            bufferedOutputStream.close();
            if (!compressed) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled even if writing failed, so it must not be used after this
            // call.
            bitmap.recycle();
        }

        // Only a written JPEG's path is returned; null above, which ends the upload chain in its
        // error path, keeps a missing or stale file from being sent.
        return filepath;
    }
}
