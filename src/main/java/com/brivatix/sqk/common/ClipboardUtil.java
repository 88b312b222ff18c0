package com.brivatix.sqk.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipboardUtil {

    /**
     * Puts plain text on the system clipboard; null is copied as an empty string.
     */
    public static void putTextIntoClip(Context context, String text) {
        ClipboardManager clipboardManager =
                (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }
}
