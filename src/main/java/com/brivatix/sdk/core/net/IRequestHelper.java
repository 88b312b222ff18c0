package com.brivatix.sdk.core.net;

import android.graphics.Bitmap;

import java.util.Map;

import org.json.JSONObject;

/**
 * Transport of the SDK's requests. The "Safely" variants carry the signed headers in their Map
 * argument.
 */
public interface IRequestHelper {

    void getAsString(String url, MyRequestCallBack<String> callBack);

    void getStringSafely(String url, Map<String, String> headers, MyRequestCallBack<String> callBack);

    /**
     * clazz is the type the reply's retinfo is turned into. Nothing here ties it to the callback's
     * type parameter, so the two must agree.
     */
    void getAsGson(String url, Class clazz, MyRequestCallBack<?> callBack);

    void getGsonSafely(String url, Map<String, String> headers, Class clazz, MyRequestCallBack<?> callBack);

    /**
     * Takes the same arguments as the JSON postAsString, with the body sent gzip-compressed.
     */
    void postAsGzip(String url, Map<String, String> params, JSONObject json, MyRequestCallBack<String> callBack);

    void postAsString(String url, Map<String, String> params, MyRequestCallBack<String> callBack);

    void postAsString(String url, Map<String, String> params, JSONObject json, MyRequestCallBack<String> callBack);

    void postStringSafely(String url, Map<String, String> params, Map<String, String> headers, MyRequestCallBack<String> callBack);

    void postAsGson(String url, Map<String, String> params, Class clazz, MyRequestCallBack<?> callBack);

    void postGsonSafely(String url, Map<String, String> params, Map<String, String> headers, Class clazz, MyRequestCallBack<?> callBack);

    void postJsonSafely(String url, Map<String, String> params, Map<String, String> headers, JSONObject jsonObject, MyRequestCallBack<String> callBack);

    void uploadFile(String url, Map<String, String> params, Bitmap bitmap, String fileName, MyRequestCallBack<String> callBack);

    void handleResponse(String url, String response, MyRequestCallBack<?> callBack, Class clazz);

    /**
     * tag selects the requests to cancel; RequestHelper passes "" to cancel all of them.
     */
    void cancelRequest(String tag);
}
