/*
 * Stand-in for the Bugly crash-report service's CrashReport (com.tencent.bugly:crashreport). The real library
 * uploads to its own servers, which can't be reached from here; this one keeps each uncaught crash in the app's
 * files folder (crash.log) and hands it on to the handler that was installed before.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        final File log = new File(context.getFilesDir(), "crash.log");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
                out.println(appId + " " + System.currentTimeMillis() + " " + thread.getName());
                error.printStackTrace(out);
            } catch (Exception e) {
                Log.e("CrashReport", "crash not kept", e);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
        if (isDebug) {
            Log.d("CrashReport", "crash reports kept in " + log);
        }
    }
}
