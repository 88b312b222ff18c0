package com.brivatix.sdk.core.net;

import com.brivatix.sdk.core.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Result of one SDK request, delivered on the main thread. onSuccess gets the reply's retinfo
 * turned into the requested class; onError gets an HTTP or server error; onFailure gets a
 * network failure or a reply that could not be read.
 */
public abstract class MyRequestCallBack<T> {

    private static final String TAG = MyRequestCallBack.class.getSimpleName();

    /**
     * When this comes from parseGson with a class other than String, result is never null. With
     * String.class it is the retinfo text as given.
     */
    public abstract void onSuccess(String url, T result);

    public abstract void onFailure(String url, String errorMsg);

    /**
     * Only logs; callers that need to react override it.
     */
    public void onError(String url, int errorCode, String errorMsg) {
        Logger.e(TAG, "request error: " + url + ", code: " + errorCode + ", msg: " + errorMsg);
    }

    /**
     * With String.class the retinfo text is passed through as it is; any other class is filled
     * from it with Gson. A reply whose retinfo cannot be read as that class goes to onFailure.
     */
    @SuppressWarnings("unchecked")
    public void parseGson(String url, String json, Class clazz) {
        // This is an identity check, so only String.class itself skips Gson.
        if (clazz == String.class) {
            onSuccess(url, (T) json);
            return;
        }
        T result;
        try {
            // A new Gson is made on each call. Only JsonParseException is turned into onFailure.
            result = (T) new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            onFailure(url, "failed to parse result: " + e.getMessage());
            return;
        }
        // Gson gives null for empty text or the literal null, and that is treated as a failure
        // rather than a success.
        if (result == null) {
            onFailure(url, "empty result");
            return;
        }
        onSuccess(url, result);
    }
}
