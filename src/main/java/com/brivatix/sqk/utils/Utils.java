package com.brivatix.sqk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.brivatix.sqk.common.ClipboardUtil;
import com.brivatix.sqk.common.FastToast;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 裁剪图片
     * <p>
     * Opens the system crop screen for the image at uri; the result comes back to the activity
     * with requestCode, and the cropped image is written to the returned file.
     *
     * @param width  裁剪宽度
     * @param height 裁剪高度
     * @return 裁剪结果文件
     */
    public static File startPhotoZoom(Activity activity, Uri uri, int width, int height, int requestCode) {
        File dir = new File(FileUtil.CACHE_IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The time in the name gives each crop its own file, so an earlier result is not
        // overwritten.
        File outputFile = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The aspect ratio follows the requested output size.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // The image is written to EXTRA_OUTPUT instead of being returned in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
        return outputFile;
    }

    /**
     * 复制到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardUtil.putTextIntoClip(context, text);
    }

    /**
     * 日期转时间戳
     *
     * @return 秒级时间戳；日期为空或格式不符时为 0
     */
    public static float date2TimeStamp(String date, String pattern) {
        if (date == null) {
            return 0f;
        }
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe; the date is
            // read in the device's time zone.
            Date parsed = new SimpleDateFormat(pattern).parse(date);
            // Milliseconds to seconds, e.g. 1500 ms gives 1.5.
            return parsed.getTime() / 1000f;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /**
     * 格式化百分比，例如 0.1234 → 12.34%
     */
    public static String formatNumberPercent(float number) {
        // Uses the device locale, so symbol and separators follow it; 1.5 becomes 150%.
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(2);
        return format.format(number);
    }

    /**
     * 去应用市场评分
     */
    public static void goToAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The caller may pass the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FastToast.show(context, "未找到应用市场");
        }
    }
}
