package com.brivatix.sqk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短时 Toast
 * <p>
 * A new message cancels the one still showing, so quick repeated calls do not queue up.
 */
public class FastToast {
    private static Toast sToast;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Safe to call from any thread; a null context or empty text shows nothing.
     */
    public static void show(final Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text);
                }
            });
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        // The application context keeps the toast from holding on to an activity.
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
