/*
 * Bootstraps the SDK as a single static instance: construction stores the credentials and user
 * data in preferences, starts a monitoring service, starts log collection and quality monitoring,
 * then calls the remote init API. The init callbacks keep the static trace id and ready flag up to
 * date. Failures retry with a growing pause until a limit, then the instance is dropped. Results
 * reach the static listener through a main-looper handler, and the listener is read only when that
 * posted task runs. So a listener set before the result arrives is still notified.
 */
package com.brivatix.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.brivatix.sdk.core.bean.SdkInitEntity;
import com.brivatix.sdk.core.net.ApiHelper;
import com.brivatix.sdk.core.net.MyRequestCallBack;
import com.brivatix.sdk.core.service.ResourceMonitorService;
import com.brivatix.sdk.core.stats.QualityMonitor;
import com.brivatix.sdk.core.stats.logcollector.LogCollector;
import com.brivatix.sdk.core.util.FileUtil;
import com.brivatix.sdk.core.util.Logger;
import com.brivatix.sdk.core.util.Preferences;

/**
 * SDK初始化
 */

public class EVSdk {

    private static final String TAG = EVSdk.class.getSimpleName();

    /**
     * Retries allowed after the first attempt, so at most six init requests run before giving up.
     */
    private static final int MAX_TRY_COUNT = 5;
    private static EVSdk mInstance;
    /**
     * 标记trace id
     */
    private static String mTraceId = "";
    /**
     * 初始化成功
     */
    private static boolean mIsOK = false;
    private static OnSDKInitListener mListener;
    /**
     * Reset to 0 only on success, so a later failure starts again with a one-second pause.
     */
    private int mTryCount = 0;
    private Context mContext;
    private Handler mHandler;
    private String mSecretKey;
    private String mAppId;
    private String mUserData;

    private EVSdk(Context context, String appId, String accessKey, String secretKey, String userData) {
        // Null or empty user data becomes "anonymous", and that value is both stored and sent to
        // the init API.
        if (null == userData || TextUtils.isEmpty(userData)) {
            userData = "anonymous";
        }
        FileUtil.checkCacheDir(context);
        mContext = context.getApplicationContext();
        mAppId = appId;
        mSecretKey = secretKey;
        mUserData = userData;
        mHandler = new Handler(context.getMainLooper());
        // Clears any trace id kept from an earlier run, so the stored value stays empty until this
        // init succeeds.
        Preferences.getInstance(context).putString("key_sdk_trace_id", "");
        Preferences.getInstance(context).putString("key_sdk_user_id", userData);
        Preferences.getInstance(context).putString("key_sdk_app_id", appId);
        Preferences.getInstance(context).putString("key_sdk_access_key", accessKey);
        Preferences.getInstance(context).putString("key_sdk_secret_key", secretKey);
        context.startService(new Intent(context, ResourceMonitorService.class));
        // 日志收集初始化
        LogCollector.init(context);
        LogCollector.upload(false);
        // 质量监控初始化
        QualityMonitor.init(context);
        mIsOK = false;
        initSdk(context, appId, secretKey, userData);
    }

    /**
     * EVSdk初始化
     *
     * @param context   上下文
     * @param appId     AppId，从管理后台上申请
     * @param accessKey AccessKey，从管理后台上申请
     * @param secretKey SecretKey，从管理后台上申请
     * @param userData  开发者标记的用户的数据，可用于对接其他用户体系。
     */
    public static EVSdk init(Context context, String appId, String accessKey, String secretKey, String userData) {
        // Only the first call with a non-null context builds an instance; later calls ignore their
        // arguments and return it. Once retries are exhausted or destroy() runs, init can build a
        // new one.
        if (mInstance == null && context != null) {
            mInstance = new EVSdk(context, appId, accessKey, secretKey, userData);
        }
        return mInstance;
    }

    public static void enableDebugLog() {
        Logger.enableDebug();
    }

    /**
     * 初始化是否OK
     */
    public static boolean isInitOK() {
        return mIsOK;
    }

    public static void destroy() {
        // Only drops the instance; the static trace id, ready flag and listener keep their values.
        mInstance = null;
    }

    /**
     * 设置初始化监听
     */
    public static void setInitListener(OnSDKInitListener listener) {
        mListener = listener;
    }

    private void initSdk(final Context context, final String appId, String secretKey, String userId) {
        final long start = System.currentTimeMillis();
        ApiHelper.getInstance(context).sdkManager_init(appId, secretKey, userId, new MyRequestCallBack<SdkInitEntity>() {
            @Override
            public void onSuccess(String url, SdkInitEntity result) {
                mTraceId = result.getTraceid();
                // A response without a trace id counts as a failure and goes through the retry
                // path with code -1.
                if (null != mTraceId && !TextUtils.isEmpty(mTraceId)) {
                    mIsOK = true;
                    notifySuccess();
                    mTryCount = 0;
                } else {
                    startTryInit(-1, "trace id was empty!");
                }
                // Runs after the retry path on an empty trace id, so that empty value is what gets
                // stored.
                Preferences.getInstance(context).putString("key_sdk_trace_id", mTraceId);
                // Elapsed time since this attempt started, in milliseconds, logged with error code
                // 0.
                QualityMonitor.addInterfaceRequest(url, (int) (System.currentTimeMillis() - start), 0, "", true, "sdk", "initsdk");
            }

            @Override
            public void onError(String url, int errorCode, String errorMsg) {
                super.onError(url, errorCode, errorMsg);
                Logger.w(TAG, "init sdk error: " + errorMsg);
                startTryInit(errorCode, errorMsg);
                QualityMonitor.addInterfaceRequest(url, (int) (System.currentTimeMillis() - start), errorCode, errorMsg, false, "sdk", "initsdk");
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Logger.w(TAG, "init sdk failed: " + errorMsg);
                startTryInit(-1, errorMsg);
                QualityMonitor.addInterfaceRequest(url, (int) (System.currentTimeMillis() - start), -1, errorMsg, false, "sdk", "initsdk");
            }
        });
    }

    public static String getTraceId() {
        return mTraceId;
    }

    private void notifySuccess() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSuccess();
                    }
                }
            });
        }
    }

    private void startTryInit(int errorCode, String errorMsg) {
        // After destroy() or a final failure, a late error neither retries nor notifies the
        // listener.
        if (mInstance != null) {
            mTryCount++;
            // Example: the sixth failure makes the count 6, which exceeds 5, so the stored trace
            // id is cleared and the listener gets the last error.
            if (mTryCount > MAX_TRY_COUNT) {
                //尝试初始化多少次后的处理
                Logger.e(TAG, "init sdk failed after try " + MAX_TRY_COUNT + " times!");
                Preferences.getInstance(mContext).putString("key_sdk_trace_id", "");
                mIsOK = false;
                mInstance = null;
                notifyFail(errorCode, errorMsg);
            } else {
                tryInit();
            }
        }
    }

    private void tryInit() {
        try {
            // Blocks the thread that delivered the callback for count squared seconds: 1, 4, 9,
            // 16, then 25 seconds across the five retries.
            Thread.sleep(mTryCount * mTryCount * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "init sdk failed, trying..." + mTryCount);
        // Reuses the stored app id, secret key and user data from construction, so each retry
        // sends the same request.
        initSdk(mContext, mAppId, mSecretKey, mUserData);
    }

    private void notifyFail(final int errno, final String errmsg) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFailed(errno, errmsg);
                    }
                }
            });
        }
    }

    /**
     * EVSdk初始化结果的回调
     */
    public interface OnSDKInitListener {
        void onSuccess();

        void onFailed(int errno, String errmeg);
    }
}
