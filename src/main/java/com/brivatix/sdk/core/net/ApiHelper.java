/*
 * Builds the HTTP requests for the scheduling, video, message and log hosts and hands them to one
 * shared RequestHelper. Most methods fill a params map with appid and call-specific fields, sign
 * it with RequestUtil.getSafeHeaders, and pass the map, headers, result class and caller's
 * MyRequestCallBack to RequestHelper. The report methods start from getCommonParams, add action
 * fields and send a GET with no headers, whose outcome reaches only stringCallBack. The key and
 * secret used for signing are read from Preferences once, when the first getInstance call builds
 * the object, so values saved later are not seen by signing, while the user, trace and some app
 * ids are reread on every call.
 */
package com.brivatix.sdk.core.net;

import android.content.Context;
import android.text.TextUtils;

import com.brivatix.sdk.core.bean.ChannelInfoEntity;
import com.brivatix.sdk.core.bean.HeaderEntity;
import com.brivatix.sdk.core.bean.HistoryMsgListEntity;
import com.brivatix.sdk.core.bean.LocateInfoEntity;
import com.brivatix.sdk.core.bean.MessageSrvEntity;
import com.brivatix.sdk.core.bean.SdkInitEntity;
import com.brivatix.sdk.core.bean.StreamInfoEntity;
import com.brivatix.sdk.core.bean.StreamerStatistics;
import com.brivatix.sdk.core.bean.VidEntity;
import com.brivatix.sdk.core.bean.WatchVideoEntity;
import com.brivatix.sdk.core.stats.QualityStatistics;
import com.brivatix.sdk.core.util.Logger;
import com.brivatix.sdk.core.util.NetworkUtil;
import com.brivatix.sdk.core.util.Preferences;
import com.brivatix.sdk.core.util.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiHelper {
    private static final String TAG = ApiHelper.class.getSimpleName();

    /**
     * Created lazily by getInstance without any locking.
     */
    private static ApiHelper mInstance;
    /**
     * Static but assigned in the constructor, so it holds the RequestHelper obtained for the
     * context of the first getInstance call.
     */
    private static RequestHelper sRequestHelper;
    private final Context mContext;

    /**
     * Read once in the constructor. The signing calls use mAppKey and mAppSecret, while
     * liveRegister, userJoin, userLeave, addLike, sendMessage, getMsgHistory and the reports
     * reread key_sdk_app_id from Preferences instead of using mAppId.
     */
    private String mAppId, mAppKey, mAppSecret;
    private Preferences mPref;
    /**
     * Pattern ##0.0 always prints one decimal and at least one integer digit, e.g. 45.67 becomes
     * 45.7 and 0.04 becomes 0.0.
     */
    private DecimalFormat formatPercent = new DecimalFormat("##0.0");

    private static final int INTERVAL_GET_BEST_IP = 600 * 1000;


    /**
     * The first call builds the instance from its context; every later call returns that instance
     * and ignores its argument.
     */
    public static ApiHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiHelper(context);
        }
        return mInstance;
    }

    private ApiHelper(Context context) {
        // Keeps the application context, so the long-lived singleton holds no reference to a
        // shorter-lived context passed in.
        mContext = context.getApplicationContext();
        sRequestHelper = RequestHelper.getInstance(context);
        mPref = Preferences.getInstance(context);
        // A missing key yields an empty string, which is then used as is for params and for
        // signing.
        mAppId = mPref.getString("key_sdk_app_id", "");
        mAppKey = mPref.getString("key_sdk_access_key", "");
        mAppSecret = mPref.getString("key_sdk_secret_key", "");
    }

    public void cancelRequest() {
        sRequestHelper.cancelRequest();
    }

    /**
     * Signs with the appId and secretKey passed in rather than the stored fields, so this can run
     * before any credentials are saved. An empty or null ext_id sends no udata parameter.
     */
    public void sdkManager_init(String appId, String secretKey, String ext_id, MyRequestCallBack<SdkInitEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("devid", Utils.getDeviceId(mContext));
        if (ext_id != null && !TextUtils.isEmpty(ext_id)) {
            params.put("udata", ext_id);
        }
        params.put("nettype", NetworkUtil.getNetType(mContext));
        // Passes appId where the other signed calls pass mAppKey, so the caller's appId and
        // secretKey are what the headers are computed from.
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, appId, secretKey);
        sRequestHelper.getGsonSafely(Constants.MANAGER_HOST + "/sdk/initsdk?", params, headers, SdkInitEntity.class, myRequestCallBack);
    }

    public void loginMessage(MyRequestCallBack<MessageSrvEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        // udata is an empty string when no user id has been saved yet.
        params.put("udata", mPref.getString("key_sdk_user_id", ""));
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.MESSAGE_SCHED_HOST + "/login/user?", params, headers, MessageSrvEntity.class, myRequestCallBack);
    }

    public void getStream(MyRequestCallBack<StreamInfoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.VIDEO_SCHED_HOST + "/genstream?", params, headers, StreamInfoEntity.class, myRequestCallBack);
    }

    public void videoLocate(String url, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        params.put("udata", mPref.getString("key_sdk_user_id", ""));
        params.put("traceid", mPref.getString("key_sdk_trace_id", ""));
        // No headers are built, so this request goes unsigned. The base ends in & rather than ?,
        // so url is joined to the parameters as if it already holds its own query part.
        sRequestHelper.getAsGson(Constants.VIDEO_SCHED_HOST + "/" + url + "&", params, LocateInfoEntity.class, myRequestCallBack);
    }

    public void getVideoUrl(String url, List<HeaderEntity> headers, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        // With a header list, each HeaderEntity becomes one header and getGsonSafely is used; with
        // null, a plain getAsGson is sent. Neither path adds params, so url must already be
        // complete.
        if (headers != null) {
            Map<String, String> header = new HashMap<>();
            for (int i = 0; i < headers.size(); i++) {
                // A repeated header name keeps only its last value, because HashMap.put replaces
                // the earlier one.
                header.put(headers.get(i).getHeader(), headers.get(i).getValue());
            }
            sRequestHelper.getGsonSafely(url, null, header, LocateInfoEntity.class, myRequestCallBack);
        } else {
            sRequestHelper.getAsGson(url, null, LocateInfoEntity.class, myRequestCallBack);
        }
    }

    public void pushLocate(int proto, int support, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        params.put("udata", mPref.getString("key_sdk_user_id", ""));
        params.put("traceid", mPref.getString("key_sdk_trace_id", ""));
        // The ints become decimal strings by concatenation, e.g. proto 2 is sent as "2".
        params.put("proto", "" + proto);
        params.put("support", "" + support);
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.VIDEO_SCHED_HOST + "/pushlocate?", params, headers, LocateInfoEntity.class, myRequestCallBack);
    }

    public void getVid(MyRequestCallBack<VidEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.VIDEO_SERVICE_HOST + "/videoservice/service/getvid?", params, headers, VidEntity.class, myRequestCallBack);
    }

    /**
     * The tag is sent under the parameter name key, and the reply is handed back as a raw string
     * rather than parsed.
     */
    public void bindVideo(String lid, String vid, String tag, MyRequestCallBack<String> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        params.put("vid", vid);
        params.put("lid", lid);
        params.put("key", tag);
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getStringSafely(Constants.VIDEO_SERVICE_HOST + "/videoservice/sdk/bindvideo?", params, headers, myRequestCallBack);
    }

    public void watchLive(String vid, int proto, int support, MyRequestCallBack<WatchVideoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        params.put("vid", vid);
        // proto and support are not top-level params here: assembleUrlWithParams packs them into
        // one string sent as the args value, and that packed string is what gets signed.
        Map<String, String> arg = new HashMap<>();
        arg.put("support", "" + support);
        arg.put("proto", "" + proto);
        params.put("args", RequestUtil.assembleUrlWithParams("", arg));
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.VIDEO_SERVICE_HOST + "/videoservice/sdk/watchlive?", params, headers, WatchVideoEntity.class, myRequestCallBack);
    }

    public void watchVod(String fid, int proto, int support, MyRequestCallBack<WatchVideoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        // The file id goes out under the vid key, the same name watchLive uses for its video id.
        params.put("vid", fid);
        Map<String, String> arg = new HashMap<>();
        arg.put("support", "" + support);
        arg.put("proto", "" + proto);
        params.put("args", RequestUtil.assembleUrlWithParams("", arg));
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.VIDEO_SERVICE_HOST + "/videoservice/sdk/watchvod?", params, headers, WatchVideoEntity.class, myRequestCallBack);
    }

    /**
     * Sends the same fields as pushLocate plus lid, to the liveshow path.
     */
    public void liveShow(String lid, int proto, int support, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        params.put("udata", mPref.getString("key_sdk_user_id", ""));
        params.put("traceid", mPref.getString("key_sdk_trace_id", ""));
        params.put("proto", "" + proto);
        params.put("support", "" + support);
        params.put("lid", lid);
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.VIDEO_SCHED_HOST + "/liveshow?", params, headers, LocateInfoEntity.class, myRequestCallBack);
    }

    public void vodShow(String fid, int proto, int support, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mAppId);
        params.put("udata", mPref.getString("key_sdk_user_id", ""));
        params.put("traceid", mPref.getString("key_sdk_trace_id", ""));
        params.put("proto", "" + proto);
        params.put("support", "" + support);
        // fid takes the place of the lid that liveShow sends.
        params.put("fid", fid);
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.VIDEO_SCHED_HOST + "/vodshow?", params, headers, LocateInfoEntity.class, myRequestCallBack);
    }

    public void liveRegister(String nid, String auth, MyRequestCallBack<String> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        // appid is reread from Preferences here rather than taken from mAppId; nid is sent as key
        // and auth as lid.
        params.put("appid", mPref.getString("key_sdk_app_id", ""));
        params.put("udata", mPref.getString("key_sdk_user_id", ""));
        params.put("traceid", mPref.getString("key_sdk_trace_id", ""));
        params.put("key", nid);
        params.put("lid", auth);
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getStringSafely(Constants.VIDEO_SCHED_HOST + "/liveregister?", params, headers, myRequestCallBack);
    }

    /**
     * Unlike getVideoUrl there is no null check, so a null list throws NullPointerException at
     * size(); an empty list sends the request with no extra headers.
     */
    public void liveStartRedirect(String url, List<HeaderEntity> headers, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        Map<String, String> header = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            header.put(headers.get(i).getHeader(), headers.get(i).getValue());
        }
        sRequestHelper.getGsonSafely(url, null, header, LocateInfoEntity.class, myRequestCallBack);
    }

    /**
     * Identical to liveStartRedirect apart from its name: the list must be non-null, and the same
     * header map is built.
     */
    public void liveShowRedirect(String url, List<HeaderEntity> headers, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        Map<String, String> header = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            header.put(headers.get(i).getHeader(), headers.get(i).getValue());
        }
        sRequestHelper.getGsonSafely(url, null, header, LocateInfoEntity.class, myRequestCallBack);
    }

    /**
     * Identical to liveStartRedirect apart from its name, with the same non-null requirement on
     * headers.
     */
    public void vodShowRedirect(String url, List<HeaderEntity> headers, MyRequestCallBack<LocateInfoEntity> myRequestCallBack) {
        Map<String, String> header = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            header.put(headers.get(i).getHeader(), headers.get(i).getValue());
        }
        sRequestHelper.getGsonSafely(url, null, header, LocateInfoEntity.class, myRequestCallBack);
    }

    public void userJoin(String channel, MyRequestCallBack<ChannelInfoEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mPref.getString("key_sdk_app_id", ""));
        params.put("channel", channel);
        params.put("userid", mPref.getString("key_sdk_user_id", ""));
        // The device value is always the literal android.
        params.put("device", "android");
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.MESSAGE_BACKEND_HOST + "/client/user/join?", params, headers, ChannelInfoEntity.class, myRequestCallBack);
    }

    public void userLeave(String channel, MyRequestCallBack<String> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mPref.getString("key_sdk_app_id", ""));
        params.put("channel", channel);
        params.put("userid", mPref.getString("key_sdk_user_id", ""));
        Map<String, String> headers = RequestUtil.getSafeHeaders("GET", params, mAppKey, mAppSecret);
        sRequestHelper.getStringSafely(Constants.MESSAGE_BACKEND_HOST + "/client/user/leave?", params, headers, myRequestCallBack);
    }

    public void addLike(String channel, long value, JSONObject data, MyRequestCallBack<String> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mPref.getString("key_sdk_app_id", ""));
        params.put("channel", channel);
        params.put("number", "" + value);
        // Only the query params are passed to getSafeHeaders; data travels as the JSON body and is
        // not part of the signing input.
        Map<String, String> headers = RequestUtil.getSafeHeaders("POST", params, mAppKey, mAppSecret);
        sRequestHelper.postJsonSafely(Constants.MESSAGE_BACKEND_HOST + "/client/channel/like?", data, params, headers, myRequestCallBack);
    }

    /**
     * 发消息接口
     *
     * @param channel         频道
     * @param type            消息类型
     * @param msgLevel        消息权重
     * @param msgSave         是否保存消息，true or false
     * @param data            消息内容
     * @param myRequestCallBack 结果回调
     */
    public void sendMessage(String channel, String type, int msgLevel, boolean msgSave, JSONObject data, MyRequestCallBack<String> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mPref.getString("key_sdk_app_id", ""));
        params.put("channel", channel);
        params.put("userid", mPref.getString("key_sdk_user_id", ""));
        params.put("type", type);
        params.put("level", "" + msgLevel);
        // save is sent as the literal strings true or false, and level as the decimal form of
        // msgLevel.
        params.put("save", msgSave ? "true" : "false");
        Map<String, String> headers = RequestUtil.getSafeHeaders("POST", params, mAppKey, mAppSecret);
        sRequestHelper.postJsonSafely(Constants.MESSAGE_BACKEND_HOST + "/client/msg/send?", data, params, headers, myRequestCallBack);
    }

    public void getMsgHistory(String channel, String msgType, long msgStartId, long msgCount, MyRequestCallBack<HistoryMsgListEntity> myRequestCallBack) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", mPref.getString("key_sdk_app_id", ""));
        params.put("channel", channel);
        params.put("type", msgType);
        // start and count are the decimal forms of the longs, e.g. start 0 and count 20 are sent
        // as "0" and "20".
        params.put("start", "" + msgStartId);
        params.put("count", "" + msgCount);
        Map<String, String> headers = RequestUtil.getSafeHeaders("POST", params, mAppKey, mAppSecret);
        sRequestHelper.getGsonSafely(Constants.MESSAGE_BACKEND_HOST + "/client/msg/history?", params, headers, HistoryMsgListEntity.class, myRequestCallBack);
    }

    public void reportInitSdk(String url, int delay, int errorCode, String errorMsg, boolean sucess) {
        // Module sdk with an empty sip. On success the success value stays "1" from
        // getCommonParams; on failure it is overwritten with "0" and errcode and errmsg are added.
        Map<String, String> params = getCommonParams("sdk", url, "", delay);
        if (!sucess) {
            params.put("success", "0");
            params.put("errcode", "" + errorCode);
            params.put("errmsg", errorMsg);
        }
        params.put("action", "initsdk");
        // Sent to a fixed log URL rather than Constants.LOG_HOST, and the reply only reaches
        // stringCallBack.
        sRequestHelper.getAsString("http://log.vendor.example/real?", params, stringCallBack);
    }

    public void reportInterfaceReq(String url, int delay, int errorCode, String errorMsg, boolean sucess, String module, String action) {
        // module and action come from the caller, and success is written explicitly in both
        // branches.
        Map<String, String> params = getCommonParams(module, url, "", delay);
        if (!sucess) {
            params.put("success", "0");
            params.put("errcode", "" + errorCode);
            params.put("errmsg", errorMsg);
        } else {
            params.put("success", "1");
        }
        params.put("action", action);
        sRequestHelper.getAsString(Constants.LOG_HOST + "/real?", params, stringCallBack);
    }

    public void reportLiveStart(String action, String lid, String url, String sip, int delay, String nid, String front, String back) {
        // Each livepush report builds on getCommonParams with module livepush and adds nid and
        // lid; only the action and its one or two extra fields differ between them.
        Map<String, String> params = getCommonParams("livepush", url, sip, delay);
        params.put("nid", nid);
        params.put("lid", lid);
        params.put("action", action);
        // front and back are passed through unchanged as frontcam and backcam.
        params.put("frontcam", front);
        params.put("backcam", back);

        sRequestHelper.getAsString("http://log.vendor.example/real?", params, stringCallBack);
    }

    public void reportLiveInterrupt(String lid, String url, String sip, int delay, String nid, String errType) {
        Map<String, String> params = getCommonParams("livepush", url, sip, delay);
        params.put("nid", nid);
        params.put("lid", lid);
        params.put("action", "interrupt");
        // errType is reported under type with the fixed action interrupt.
        params.put("type", errType);

        sRequestHelper.getAsString("http://log.vendor.example/real?", params, stringCallBack);
    }

    public void reportPublishStatus(String lid, String url, String sip, int delay, String nid, String pubStatus) {
        Map<String, String> params = getCommonParams("livepush", url, sip, delay);
        params.put("nid", nid);
        params.put("lid", lid);
        params.put("action", "publish");
        // pubStatus is reported under status with the fixed action publish.
        params.put("status", pubStatus);

        sRequestHelper.getAsString("http://log.vendor.example/real?", params, stringCallBack);
    }

    public void reportLiveStop(String lid, String url, String sip, int delay, String nid, String reason) {
        Map<String, String> params = getCommonParams("livepush", url, sip, delay);
        params.put("nid", nid);
        params.put("lid", lid);
        params.put("action", "livestop");
        // reason is reported as given with the fixed action livestop.
        params.put("reason", reason);

        sRequestHelper.getAsString("http://log.vendor.example/real?", params, stringCallBack);
    }

    public void reportLiveStatistics(String lid, String url, String sip, int delay, String nid, StreamerStatistics st, QualityStatistics qs) {
        // st and qs must be non-null, since their fields and getters are read directly. Rates and
        // percentages go through formatPercent, e.g. speed 1.04 is sent as 1.0, while counts,
        // sizes and timestamps are plain concatenation.
        Map<String, String> params = getCommonParams("livepush", url, sip, delay);
        params.put("nid", nid);
        params.put("lid", lid);
        params.put("action", "heartbeat");
        params.put("br", "" + st.bitrate);
        params.put("fps", "" + st.fps);
        params.put("encq", "" + st.encodeQueueSize);
        params.put("abuff", "" + st.audioBufferUse);
        params.put("vbuff", "" + st.videoBufferUse);
        params.put("vps", "" + st.totalVideoPackets);
        params.put("aps", "" + st.totalAudioPackets);
        params.put("speed", formatPercent.format(st.speed));
        params.put("buffd", "" + st.videoBufferLength);
        params.put("vpts", "" + st.videopts);
        params.put("apts", "" + st.audiopts);
        params.put("vbuffmax", "" + st.videoBufferMax);
        params.put("abuffmax", "" + st.audioBufferMax);
        params.put("cputotal", formatPercent.format(qs.getCpuTotal()));
        params.put("cpucur", formatPercent.format(qs.getCpuAM()));
        params.put("memused", formatPercent.format(qs.getMemUsed()));
        params.put("memcur", formatPercent.format(qs.getMemAM()));
        params.put("memtotal", "" + qs.getMemTotal());

        sRequestHelper.getAsString("http://log.vendor.example/real?", params, stringCallBack);
    }

    public void reportMsgError(String channel, int statusCode) {
        // The channel takes the url slot, with an empty sip and a delay of 0.
        Map<String, String> params = getCommonParams("msgevent", channel, "", 0);
        params.put("err", "" + statusCode);
        params.put("action", "msgerror");
        sRequestHelper.getAsString("http://log.vendor.example/real?", params, stringCallBack);
    }

    /**
     * The params map starts empty. isGzip only selects which RequestHelper post method is used.
     */
    public void postPatchLog(JSONObject json, boolean isGzip, final MyRequestCallBack<String> myRequestCallBack) {
        HashMap<String, String> params = new HashMap<>();
        if (isGzip) {
            sRequestHelper.postAsGzip(Constants.LOG_HOST + "/patch?", json, params, myRequestCallBack);
        } else {
            sRequestHelper.postAsString(Constants.LOG_HOST + "/patch?", json, params, myRequestCallBack);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the query fields go out in this order. When a caller
     * later puts success, action or another existing key, the value changes but the key keeps its
     * place. success defaults to "1", and pts is the build time in epoch milliseconds.
     */
    private Map<String, String> getCommonParams(String module, String url, String sip, int delay) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appid", mPref.getString("key_sdk_app_id", ""));
        params.put("userdata", mPref.getString("key_sdk_user_id", ""));
        params.put("devid", Utils.getDeviceId(mContext));
        params.put("traceid", mPref.getString("key_sdk_trace_id", ""));
        params.put("from", "android");
        params.put("pts", "" + System.currentTimeMillis());
        params.put("module", module);
        params.put("success", "1");
        params.put("url", url);
        params.put("sip", sip);
        params.put("delay", "" + delay);
        params.put("nettype", NetworkUtil.getNetType(mContext));

        return params;
    }

    /**
     * Shared sink for the report calls, whose replies are not needed: a success is ignored, and
     * failures and errors are only logged.
     */
    private MyRequestCallBack<String> stringCallBack = new MyRequestCallBack<String>() {
        @Override
        public void onSuccess(String url, String result) {
        }

        @Override
        public void onFailure(String url, String errorMsg) {
            Logger.e(TAG, "failed to request: " + errorMsg);
        }

        @Override
        public void onError(String url, int errorCode, String reason) {
            // super.onError runs first, so the base class handling happens before the log line is
            // written.
            super.onError(url, errorCode, reason);
            Logger.e(TAG, "failed to request: " + reason);
        }
    };
}
