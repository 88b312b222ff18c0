package com.brivatix.sdk.core.stats;

import android.content.Context;

import com.brivatix.sdk.core.net.ApiHelper;
import com.brivatix.sdk.core.util.Logger;

/**
 * 质量监控: reports how the SDK's requests went, and holds the latest resource sample.
 */
public class QualityMonitor {

    private static final String TAG = QualityMonitor.class.getSimpleName();

    /**
     * Only the application context is kept, so the static field does not hold an Activity.
     */
    private static Context sContext;
    /**
     * One instance for the whole process. The sampler writes into it, and every caller reads that
     * same object.
     */
    private static final QualityStatistics sStatistics = new QualityStatistics();

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Filled by ResourceMonitorService while it runs.
     */
    public static QualityStatistics getStatistics() {
        return sStatistics;
    }

    /**
     * Reports one request: its url, how long it took in ms, and its result. Nothing is sent
     * before init.
     */
    public static void addInterfaceRequest(String url, int delay, int errorCode, String errorMsg, boolean success, String module, String action) {
        // sContext is set only by init, so reports made before it are logged and dropped.
        if (sContext == null) {
            Logger.w(TAG, "not initialized, request not reported: " + url);
            return;
        }
        ApiHelper.getInstance(sContext).reportInterfaceReq(url, delay, errorCode, errorMsg, success, module, action);
    }
}
