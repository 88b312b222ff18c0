package com.brivatix.sdk.core.util;

import android.util.Log;

import com.brivatix.sdk.core.stats.logcollector.LogCollector;
import com.brivatix.sdk.core.stats.logcollector.utils.LogConstants;

/**
 * The SDK's log. Debug lines are printed only after enableDebug(); warnings and errors are always
 * printed and also kept by LogCollector for upload.
 */
public class Logger {

    public static void enableDebug() {
        LogConstants.DEBUG = true;
    }

    public static void d(String tag, String msg) {
        if (LogConstants.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        LogCollector.collect("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        LogCollector.collect("E", tag, msg);
    }
}
