package com.brivatix.sqk.common;

import android.util.Log;

/**
 * 日志工具
 * <p>
 * Debug and info lines are written only after init(true); errors are always written.
 */
public class Logger {
    private static final String TAG = "sqk";

    private static boolean sDebug = false;

    /**
     * @param debug true 输出调试日志
     */
    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    private static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /**
     * The class's simple name is the tag.
     */
    public static void d(Class<?> clazz, String msg) {
        d(clazz.getSimpleName(), msg);
    }

    public static void i(Class<?> clazz, String msg) {
        i(clazz.getSimpleName(), msg);
    }

    public static void e(Class<?> clazz, String msg) {
        Log.e(clazz.getSimpleName(), String.valueOf(msg));
    }
}
