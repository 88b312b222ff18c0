package com.brivatix.sqk.utils;

import android.os.SystemClock;

/**
 * 双击返回键退出
 * <p>
 * The first back press reports a single click; a second press within the interval reports a
 * double click. Only one listener is held, the one of the screen in front.
 */
public class BackPressedHelper {
    /**
     * 两次返回的最大间隔
     */
    private static final long DOUBLE_CLICK_INTERVAL = 2000;

    private static OnBackPressedClickListener sListener;
    /**
     * Time of the first press, or -1 while no first press is pending.
     */
    private static long sLastPressedTime = -1;

    public static void addOnBackPressedClickListener(OnBackPressedClickListener listener) {
        sListener = listener;
        // Any pending first press belongs to the previous screen and must not turn this screen's
        // first press into a double click.
        sLastPressedTime = -1;
    }

    public static void removeOnBackPressedClickListener() {
        sListener = null;
        sLastPressedTime = -1;
    }

    public static void backPressed() {
        if (sListener == null) {
            return;
        }
        // elapsedRealtime keeps counting through sleep and is unaffected by changes to the wall
        // clock.
        long now = SystemClock.elapsedRealtime();
        // The first press starts the interval; a second press 2000 ms later or sooner counts, e.g.
        // 10000 then 12000 is a double click, 10000 then 12001 is a single click.
        if (sLastPressedTime >= 0 && now - sLastPressedTime <= DOUBLE_CLICK_INTERVAL) {
            // Reset after a double click, so a third quick press starts a new pair.
            sLastPressedTime = -1;
            sListener.onDoubleClick();
        } else {
            sLastPressedTime = now;
            sListener.onSingleClick();
        }
    }

    public interface OnBackPressedClickListener {
        void onSingleClick();

        void onDoubleClick();
    }
}
