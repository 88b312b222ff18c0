/*
 * Implements the request helper interface on top of one shared OkHttp client with 4-second
 * timeouts, a 10 MB disk cache and a network interceptor that stamps User-Agent and Charset
 * headers on each request that reaches the network. GET and form-POST variants funnel into
 * requestAsGson, JSON posts into requestJsonObject, and uploads send a JPEG multipart body; every
 * one is enqueued asynchronously. Finished calls go through handleResponse or handleNetworkError,
 * which post to the main-thread Handler so MyRequestCallBack methods run on the UI thread. A
 * successful HTTP response is further split by the JSON status into parseGson or onError, and
 * cancelRequest walks the dispatcher's queued and running calls.
 */
package com.brivatix.sdk.core.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.brivatix.sdk.core.util.FileUtil;
import com.brivatix.sdk.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 采用okhttp实现网络请求
 */

public class OkHttpRequest implements IRequestHelper {

    private static final String TAG = "OkHttpRequest";
    /**
     * Applied separately to connect, read and write, so each phase may take up to 4000 ms on its
     * own.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 4000;
    /**
     * OkHttp's Cache treats this path as a directory in which it stores its entries.
     */
    private static final String CACHE_FILE = FileUtil.CACHE_DOWNLOAD_DIR + File.separator + "cache.tmp";
    /**
     * Content type of the single part sent by uploadFile.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

    /**
     * Built once in the constructor and shared by all calls; its dispatcher is also what
     * cancelRequest inspects.
     */
    private OkHttpClient mClient;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread rather
     * than on OkHttp's worker threads.
     */
    private Handler mHandler;

    public OkHttpRequest(Context context) {
        mHandler = new Handler(context.getMainLooper());

        // Upper bound of 10 * 1024 * 1024 = 10,485,760 bytes for cached responses.
        Cache cache = new Cache(new File(CACHE_FILE), 10 * 1024 * 1024);
        // Headers.Builder.set removes existing values of the same name, so a caller-supplied
        // User-Agent or Charset header is replaced here.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Headers headers = request.headers().newBuilder()
                        .set("User-Agent", RequestUtil.getAppUA())
                        .set("Charset", "utf-8")
                        .build();
                request = request.newBuilder()
                        .headers(headers)
                        .build();
                return chain.proceed(request);
            }
        };
        // retryOnConnectionFailure lets OkHttp silently retry once a connection fails, before
        // onFailure is reached.
        mClient = new OkHttpClient().newBuilder()
                .connectTimeout(MY_SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(MY_SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(MY_SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(interceptor)
                .cache(cache)
                .build();
    }

    @Override
    public void getAsString(final String url, final MyRequestCallBack<String> callBack) {
        // The String.class passed down reaches parseGson as the target type.
        getAsGson(url, String.class, callBack);
    }

    @Override
    public void getStringSafely(final String url, final Map<String, String> headers, final MyRequestCallBack<String> callBack) {
        getGsonSafely(url, headers, String.class, callBack);
    }

    @Override
    public void getAsGson(final String url, final Class clazz, final MyRequestCallBack<?> callBack) {
        // With a null params map nothing is appended to the URL, so the caller must build any
        // query string into it.
        final Map<String, String> params = null;
        final Map<String, String> headers = null;
        final boolean isPostMethod = false;
        requestAsGson(url, params, headers, clazz, callBack, isPostMethod);
    }

    @Override
    public void getGsonSafely(final String url, final Map<String, String> headers, final Class clazz, final MyRequestCallBack<?> callBack) {
        final Map<String, String> params = null;
        final boolean isPostMethod = false;
        requestAsGson(url, params, headers, clazz, callBack, isPostMethod);
    }

    @Override
    public void postAsGzip(final String url, final Map<String, String> params, final JSONObject json, final MyRequestCallBack<String> callBack) {
    }

    @Override
    public void postAsString(final String url, final Map<String, String> params, final MyRequestCallBack<String> callBack) {
        postAsGson(url, params, String.class, callBack);
    }

    @Override
    public void postStringSafely(final String url, final Map<String, String> params, final Map<String, String> headers, final MyRequestCallBack<String> callBack) {
        postGsonSafely(url, params, headers, String.class, callBack);
    }

    @Override
    public void postAsGson(final String url, final Map<String, String> params, final Class clazz, final MyRequestCallBack<?> callBack) {
        final Map<String, String> headers = null;
        final boolean isPostMethod = true;
        requestAsGson(url, params, headers, clazz, callBack, isPostMethod);

    }

    @Override
    public void postGsonSafely(String url, Map<String, String> params, final Map<String, String> headers, Class clazz, MyRequestCallBack<?> callBack) {
        final boolean isPostMethod = true;
        requestAsGson(url, params, headers, clazz, callBack, isPostMethod);
    }

    /**
     * Shared path for all GET and form-POST calls; headers, when given, become the request's
     * initial header set, and params are only read for POST, so GET callers must encode parameters
     * in the URL.
     */
    private void requestAsGson(final String url, final Map<String, String> params, final Map<String, String> headers,
                               final Class clazz, final MyRequestCallBack<?> callBack, final boolean isPostMethod) {
        Request.Builder builder;
        if (headers != null) {
            builder = new Request.Builder().headers(Headers.of(headers)).url(url);
        } else {
            builder = new Request.Builder().url(url);
        }
        if (isPostMethod) {
            // A null params map still produces a POST, with an empty form body.
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                Set<Map.Entry<String, String>> entrySet = params.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(formBuilder.build());
        } else {
            builder.get();
        }
        // enqueue returns at once and the Callback methods run on an OkHttp dispatcher thread,
        // which is why the handlers post to mHandler.
        Call call = mClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleNetworkError(url, call, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, response, callBack, clazz);
            }
        });
    }

    /**
     * json 形式请求
     */
    @Override
    public void postAsString(final String url, final Map<String, String> params, JSONObject json, MyRequestCallBack<String> callBack) {
        final Map<String, String> headers = null;
        requestJsonObject(url, params, headers, json, callBack);
    }

    @Override
    public void postJsonSafely(final String url, final Map<String, String> params, final Map<String, String> headers,
                               final JSONObject jsonObject, final MyRequestCallBack<String> callBack) {
        requestJsonObject(url, params, headers, jsonObject, callBack);
    }

    private void requestJsonObject(final String url, final Map<String, String> params, final Map<String, String> headers, final JSONObject jsonObject,
                                   final MyRequestCallBack<String> callBack) {
        // The JSON text is the body under a form-urlencoded media type, while params go to the
        // query string; a null jsonObject fails here before any call is made.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), jsonObject.toString());
        Request request;
        if (headers == null) {
            request = new Request.Builder().url(RequestUtil.assembleUrlWithParams(url, params)).post(requestBody).build();
        } else {
            request = new Request.Builder().headers(Headers.of(headers)).url(RequestUtil.assembleUrlWithParams(url, params)).post(requestBody).build();
        }
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleNetworkError(url, call, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, response, callBack, String.class);
            }
        });
    }

    @Override
    public void uploadFile(final String url, final Map<String, String> params, final Bitmap bitmap, String fileName, final MyRequestCallBack<String> callBack) {
        // A null bitmap leaves the stream empty, so the file part is still sent with zero bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null) {
            // JPEG at quality 80 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        }
        // The part is named "file" and carries the caller's fileName as its filename.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName,
                        RequestBody.create(MEDIA_TYPE_JPG, baos.toByteArray()))
                .build();
        Request request = new Request.Builder().url(RequestUtil.assembleUrlWithParams(url, params)).post(requestBody).build();
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleNetworkError(url, call, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, response, callBack, String.class);
            }
        });
    }

    /**
     * Runs on the OkHttp thread; a 2xx status hands the fully read body string to the public
     * overload, anything else reports the HTTP status, for example 404 with its reason phrase,
     * through onError.
     */
    private void handleResponse(final String url, final Response response, final MyRequestCallBack<?> callBack, final Class clazz) throws IOException {
        if (response.isSuccessful()) {
            handleResponse(url, response.body().string(), callBack, clazz);
        } else {
            // The code and message are read later on the main thread. Only these header-level
            // fields are used there, so the unread body is closed here.
            response.close();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onError(url, response.code(), response.message());
                    }
                }
            });
        }
    }

    @Override
    public void handleResponse(final String url, final String response, final MyRequestCallBack<?> callBack, final Class clazz) {
        // Logs the full response body on each success.
        Logger.d(TAG, "Request success: " + response);
        // Parsing happens on the background thread; only the status check and callback dispatch
        // are posted to the main thread.
        final JSONObject jsonObject = JsonParserUtil.getJsonObject(response);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A 2xx HTTP status alone is not success; the JSON status field decides between
                // parseGson and onError.
                if (JsonParserUtil.isResponseOk(jsonObject)) {
                    if (callBack != null) {
                        // Only the extracted result part of the JSON is given to parseGson, to be
                        // converted into clazz.
                        String jsonData = JsonParserUtil.getResultInfo(jsonObject);
                        callBack.parseGson(url, jsonData, clazz);
                    }
                } else {
                    parseErrorInfo(url, jsonObject, callBack);
                }
            }
        });
    }

    /**
     * 解析错误码信息
     */
    private void parseErrorInfo(final String url, final JSONObject json, final MyRequestCallBack callBack) {
        // onError thus receives either an HTTP status from handleResponse or this status code
        // taken from the JSON body, so callbacks cannot tell them apart by type.
        int stateCode = JsonParserUtil.getResultState(json);
        String stateDesc = JsonParserUtil.getErrorInfo(json);
        if (callBack != null) {
            callBack.onError(url, stateCode, stateDesc);
        }
    }

    private void handleNetworkError(final String url, Call call, final Exception e, final MyRequestCallBack<?> callBack) {
        // OkHttp fails a call stopped by cancelRequest with the message "Canceled"; matching it
        // case-insensitively suppresses onFailure for deliberate cancels, while any other failure,
        // including one with a null message, is reported.
        String error = e.getMessage();
        if (!"Canceled".equalsIgnoreCase(error)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        // The message may be null, and is passed on unchanged.
                        callBack.onFailure(url, e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void cancelRequest(String tag) {
        // A null or empty tag cancels every queued and running call; otherwise only calls whose
        // request tag equals it.
        boolean isTagEmpty = TextUtils.isEmpty(tag);
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (isTagEmpty) {
                call.cancel();
            } else if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        // Running calls are checked separately from queued ones; a cancelled running call ends in
        // onFailure, where handleNetworkError filters it out.
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (isTagEmpty) {
                call.cancel();
            } else if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
