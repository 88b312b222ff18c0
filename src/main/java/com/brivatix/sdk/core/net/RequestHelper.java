package com.brivatix.sdk.core.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry point of the SDK's HTTP requests. GET parameters are put into the URL here; the signed
 * headers go into the transport's header slot.
 */
public class RequestHelper {

    private static RequestHelper mInstance;
    private IRequestHelper mRequest;

    private RequestHelper(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity.
        mRequest = new OkHttpRequest(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context of every
     * later call is ignored.
     */
    public static synchronized RequestHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestHelper(context);
        }
        return mInstance;
    }

    /**
     * Cancels every queued and running request.
     */
    public void cancelRequest() {
        // An empty tag stands for all requests.
        mRequest.cancelRequest("");
    }

    /**
     * GET params become part of the URL here. A null or empty map leaves the url unchanged.
     */
    public void getGsonSafely(String url, Map<String, String> params, Map<String, String> headers, Class clazz, MyRequestCallBack<?> callBack) {
        mRequest.getGsonSafely(RequestUtil.assembleUrlWithParams(url, params), headers, clazz, callBack);
    }

    public void getAsGson(String url, Map<String, String> params, Class clazz, MyRequestCallBack<?> callBack) {
        mRequest.getAsGson(RequestUtil.assembleUrlWithParams(url, params), clazz, callBack);
    }

    public void getStringSafely(String url, Map<String, String> params, Map<String, String> headers, MyRequestCallBack<String> callBack) {
        mRequest.getStringSafely(RequestUtil.assembleUrlWithParams(url, params), headers, callBack);
    }

    public void getAsString(String url, Map<String, String> params, MyRequestCallBack<String> callBack) {
        mRequest.getAsString(RequestUtil.assembleUrlWithParams(url, params), callBack);
    }

    /**
     * params go into the URL query and json is the body.
     */
    public void postJsonSafely(String url, JSONObject json, Map<String, String> params, Map<String, String> headers, MyRequestCallBack<String> callBack) {
        // params are handed on as a map. Putting them into the query is left to the transport,
        // unlike the GET methods above.
        mRequest.postJsonSafely(url, params, headers, json, callBack);
    }

    public void postAsGzip(String url, JSONObject json, HashMap<String, String> params, MyRequestCallBack<String> callBack) {
        mRequest.postAsGzip(url, params, json, callBack);
    }

    public void postAsString(String url, JSONObject json, HashMap<String, String> params, MyRequestCallBack<String> callBack) {
        mRequest.postAsString(url, params, json, callBack);
    }
}
