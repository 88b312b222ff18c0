// Stand-in for kongqw wechathelper (older release): shares and pays through the WeChat open SDK.
package com.kongqw.wechathelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.kongqw.wechathelper.enums.Scene;
import com.kongqw.wechathelper.listener.IPaymentParams;
import com.kongqw.wechathelper.listener.OnWeChatPaymentListener;
import com.kongqw.wechathelper.listener.OnWeChatShareListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Requests go to the WeChat app through the open SDK; its answers come back through
 * {@link #onResp(BaseResp)}. Without the app (or without an app id in the manifest meta-data
 * {@value #META_APP_ID}) every request is answered as not installed, so a payment stays unpaid.
 */
public class WeChatHelper {

    private static final String TAG = "WeChatHelper";
    public static final String META_APP_ID = "WECHAT_APP_ID";
    private static final int THUMB_SIZE = 150;

    private static WeChatHelper sInstance;

    private final Context mContext;
    private IWXAPI mApi;
    private boolean mDebug;
    private OnWeChatShareListener mShareListener;
    private OnWeChatPaymentListener mPaymentListener;

    private WeChatHelper(Context context) {
        mContext = context;
    }

    public static synchronized WeChatHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeChatHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Registers the app with WeChat under the app id from the manifest. */
    public void init(boolean isDebug) {
        mDebug = isDebug;
        String appId = null;
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString(META_APP_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "init: " + e);
        }
        if (appId == null || appId.isEmpty()) {
            log("init: no " + META_APP_ID + " meta-data, sharing and payment are unavailable");
            return;
        }
        mApi = WXAPIFactory.createWXAPI(mContext, appId, true);
        mApi.registerApp(appId);
    }

    /** Replaces the SDK endpoint the helper talks to (a test passes its own). */
    public void setWXAPI(IWXAPI api) {
        mApi = api;
    }

    public void shareImage(Bitmap bitmap, Scene scene, OnWeChatShareListener listener) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(thumbOf(bitmap));
        share(message, scene, listener);
    }

    public void shareWebPage(Bitmap thumb, Scene scene, String url, String title, String description,
                             OnWeChatShareListener listener) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(thumbOf(thumb));
        }
        share(message, scene, listener);
    }

    private void share(WXMediaMessage message, Scene scene, OnWeChatShareListener listener) {
        listener.onWeChatShareStart();
        if (!isInstalled()) {
            listener.onWeChatShareError(shareResp(BaseResp.ErrCode.ERR_UNSUPPORT, "not installed"));
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene.getType();
        mShareListener = listener;
        if (!mApi.sendReq(req)) {
            mShareListener = null;
            listener.onWeChatShareSentFailed(shareResp(BaseResp.ErrCode.ERR_SENT_FAILED, "request not sent"));
        }
    }

    public void payment(IPaymentParams params, OnWeChatPaymentListener listener) {
        listener.onWeChatPaymentStart();
        if (!isInstalled()) {
            listener.onWeChatPaymentError(BaseResp.ErrCode.ERR_UNSUPPORT, "not installed");
            return;
        }
        PayReq req = new PayReq();
        req.appId = params.onAppId();
        req.partnerId = params.onPartnerId();
        req.prepayId = params.onPrepayId();
        req.packageValue = params.onPackageValue();
        req.nonceStr = params.onNonceStr();
        req.timeStamp = params.onTimeStamp();
        req.sign = params.onSign();
        mPaymentListener = listener;
        if (!mApi.sendReq(req)) {
            mPaymentListener = null;
            listener.onWeChatPaymentError(BaseResp.ErrCode.ERR_SENT_FAILED, "request not sent");
        }
    }

    /** WeChat's answer to the pending share or payment, as its entry activity receives it. */
    public void onResp(BaseResp resp) {
        log("onResp: type " + resp.getType() + " errCode " + resp.errCode);
        if (resp instanceof PayResp && mPaymentListener != null) {
            OnWeChatPaymentListener listener = mPaymentListener;
            mPaymentListener = null;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    listener.onWeChatPaymentSuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onWeChatPaymentCancel();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    listener.onWeChatPaymentAuthDenied();
                    break;
                default:
                    listener.onWeChatPaymentError(resp.errCode, resp.errStr);
                    break;
            }
        } else if (resp instanceof SendMessageToWX.Resp && mShareListener != null) {
            OnWeChatShareListener listener = mShareListener;
            mShareListener = null;
            SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) resp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    listener.onWeChatShareSuccess(shareResp);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    listener.onWeChatShareCancel(shareResp);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    listener.onWeChatShareAuthDenied(shareResp);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    listener.onWeChatShareSentFailed(shareResp);
                    break;
                default:
                    listener.onWeChatShareError(shareResp);
                    break;
            }
        }
    }

    private boolean isInstalled() {
        return mApi != null && mApi.isWXAppInstalled();
    }

    private static SendMessageToWX.Resp shareResp(int errCode, String errStr) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }

    private static Bitmap thumbOf(Bitmap bitmap) {
        int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true);
    }

    private void log(String message) {
        if (mDebug) {
            Log.d(TAG, message);
        }
    }
}
