package com.brivatix.sqk.common;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 震动
 * <p>
 * Singleton over the Vibrator service, bound to the application context of the first call.
 */
public class VibrateUtils {
    /**
     * volatile, so the double-checked lock below never hands another thread a half-built instance.
     */
    private static volatile VibrateUtils sInstance;

    private final Vibrator mVibrator;

    private VibrateUtils(Context context) {
        mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Only the first call's context is used: later contexts are ignored, and the application
     * context is kept so no activity stays referenced.
     */
    public static VibrateUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VibrateUtils.class) {
                if (sInstance == null) {
                    sInstance = new VibrateUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * @param milliseconds 震动时长
     */
    public void vibrate(long milliseconds) {
        // Devices without a vibrator are skipped silently.
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Before API 26 there is no VibrationEffect, so the plain duration overload is used.
            mVibrator.vibrate(milliseconds);
        }
    }
}
