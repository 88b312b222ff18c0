// Stand-in for kongqw qqhelper (older release). The QQ open SDK is not available to this build, so every share
// is answered as not installed.
package com.kongqw.qqhelper;

import android.app.Activity;
import android.util.Log;

import com.kongqw.qqhelper.share.listener.OnQQShareListener;

public class QQHelper {

    private static final String TAG = "QQHelper";
    public static final int ERROR_NOT_INSTALLED = -1;

    private static boolean sDebug;
    private static QQHelper sInstance;

    private QQHelper() {
    }

    public static void init(boolean isDebug) {
        sDebug = isDebug;
    }

    public static synchronized QQHelper getInstance() {
        if (sInstance == null) {
            sInstance = new QQHelper();
        }
        return sInstance;
    }

    public void shareImageAndText(Activity activity, String title, String summary, String targetUrl, String imageUrl,
                                  OnQQShareListener listener) {
        // Only targetUrl is used here, for the log; the real helper passes all the share fields to
        // the QQ SDK.
        answerNotInstalled("shareImageAndText " + targetUrl, listener);
    }

    public void shareToQZone(Activity activity, String title, String summary, String targetUrl, String imageUrl,
                             OnQQShareListener listener) {
        answerNotInstalled("shareToQZone " + targetUrl, listener);
    }

    private static void answerNotInstalled(String request, OnQQShareListener listener) {
        if (sDebug) {
            Log.d(TAG, request + ": not installed");
        }
        listener.onQQShareStart();
        listener.onQQShareError(ERROR_NOT_INSTALLED, "not installed", request);
    }
}
