package com.brivatix.sdk.core.stats.logcollector;

import android.content.Context;
import android.util.Log;

import com.brivatix.sdk.core.net.ApiHelper;
import com.brivatix.sdk.core.net.MyRequestCallBack;
import com.brivatix.sdk.core.stats.logcollector.utils.LogConstants;
import com.brivatix.sdk.core.util.FileUtil;
import com.brivatix.sdk.core.util.Preferences;
import com.brivatix.sdk.core.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志收集: keeps the SDK's warnings and errors in a file, one JSON record a line, and uploads
 * them. The file outlives the process, so records of an earlier run are uploaded on the next
 * start.
 */
public class LogCollector {

    private static final String TAG = LogCollector.class.getSimpleName();
    private static final String LOG_FILE = "sdk_log.txt";
    /**
     * Records are no longer kept once the file has reached this size, until it is uploaded.
     */
    private static final long MAX_LOG_SIZE = 512 * 1024;

    private static Context sContext;
    private static File sLogFile;

    /**
     * Synchronized with collect, so a record is never written while the file is being set.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sLogFile = new File(sContext.getFilesDir(), LOG_FILE);
    }

    /**
     * Keeps one record. Records before init are not kept.
     */
    public static synchronized void collect(String level, String tag, String msg) {
        // The size is read from the file, so records left from an earlier run count toward the
        // cap. The check comes before the write, so the file may end slightly above MAX_LOG_SIZE.
        if (sLogFile == null || sLogFile.length() >= MAX_LOG_SIZE) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("time", System.currentTimeMillis());
            record.put("level", level);
            record.put("tag", tag);
            record.put("msg", msg);
            // Wrapped in an array so that new and restored records share one write path.
            JSONArray records = new JSONArray();
            records.put(record);
            append(records);
        } catch (JSONException e) {
            Log.w(TAG, "failed to keep log record: " + e.getMessage());
        }
    }

    /**
     * Sends the kept records to the log server and empties the file. Records whose upload fails
     * are kept again for the next upload.
     *
     * @param isGzip whether the body is sent gzip-compressed
     */
    public static void upload(boolean isGzip) {
        final JSONArray records;
        // Reading and deleting under the class lock means a record collected meanwhile is neither
        // lost nor sent twice; it starts a new file.
        synchronized (LogCollector.class) {
            if (sLogFile == null || !sLogFile.exists()) {
                return;
            }
            records = read();
            if (!sLogFile.delete()) {
                Log.w(TAG, "failed to clear log file");
            }
        }
        // An empty file has already been deleted above, and nothing is sent for it.
        if (records.length() == 0) {
            return;
        }
        // The identity fields are read at upload time, so records from an earlier run go out with
        // the current values.
        Preferences pref = Preferences.getInstance(sContext);
        JSONObject body = new JSONObject();
        try {
            body.put("appid", pref.getString("key_sdk_app_id", ""));
            body.put("userdata", pref.getString("key_sdk_user_id", ""));
            body.put("devid", Utils.getDeviceId(sContext));
            body.put("traceid", pref.getString("key_sdk_trace_id", ""));
            body.put("from", "android");
            body.put("module", LogConstants.LOG_MODULE_SDK);
            body.put("logs", records);
        } catch (JSONException e) {
            Log.w(TAG, "failed to build log upload: " + e.getMessage());
            // Written back, so they go out with a later upload.
            restore(records);
            return;
        }
        ApiHelper.getInstance(sContext).postPatchLog(body, isGzip, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String url, String result) {
                Log.d(TAG, "uploaded " + records.length() + " log records");
            }

            @Override
            public void onFailure(String url, String errorMsg) {
                Log.w(TAG, "failed to upload logs: " + errorMsg);
                // Restored records are appended after any collected since, so the file is then no
                // longer in time order.
                restore(records);
            }

            @Override
            public void onError(String url, int errorCode, String errorMsg) {
                Log.w(TAG, "failed to upload logs: " + errorCode + " " + errorMsg);
                restore(records);
            }
        });
    }

    /**
     * Appends without the size check of collect, so a restore can take the file past MAX_LOG_SIZE.
     */
    private static synchronized void restore(JSONArray records) {
        append(records);
    }

    /**
     * Called only with the class lock held. A missing or unreadable file gives an empty array, or
     * whatever was read before the error.
     */
    private static JSONArray read() {
        JSONArray records = new JSONArray();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sLogFile), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    // Each line holds one JSON object, as append writes them.
                    records.put(new JSONObject(line));
                } catch (JSONException e) {
                    // a line cut short by a crash while writing is dropped
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "failed to read log file: " + e.getMessage());
        } finally {
            FileUtil.closeQuietly(reader);
        }
        return records;
    }

    /**
     * Callers hold the class lock, so writes from collect and restore never interleave.
     */
    private static void append(JSONArray records) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(sLogFile, true), "UTF-8");
            for (int i = 0; i < records.length(); i++) {
                // JSONObject.toString gives a single line (newlines inside strings are escaped),
                // which keeps one record per line.
                writer.write(records.optJSONObject(i).toString());
                writer.write("\n");
            }
        } catch (IOException e) {
            Log.w(TAG, "failed to write log file: " + e.getMessage());
        } finally {
            FileUtil.closeQuietly(writer);
        }
    }
}
