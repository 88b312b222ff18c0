package com.brivatix.sdk.core.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK reply envelope: {"retval":"ok","reterr":"","retinfo":{...}}.
 */
public class JsonParserUtil {

    private static final String KEY_RETVAL = "retval";
    private static final String KEY_RETERR = "reterr";
    private static final String KEY_RETINFO = "retinfo";
    private static final String RETVAL_OK = "ok";

    /**
     * Null when the text is not a JSON object.
     */
    public static JSONObject getJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isResponseOk(JSONObject json) {
        // A null object, or any retval other than exactly "ok" (case matters), is not OK.
        return json != null && RETVAL_OK.equals(json.optString(KEY_RETVAL));
    }

    /**
     * retinfo as JSON text; a string retinfo is returned as it is, a missing one as "".
     */
    public static String getResultInfo(JSONObject json) {
        // Unlike the other readers here, this one does not check for null, so json must not be
        // null.
        return json.optString(KEY_RETINFO);
    }

    /**
     * 0 for "ok", the numeric value of retval when it is a number, and -1 otherwise (also for a
     * reply that is not JSON).
     */
    public static int getResultState(JSONObject json) {
        if (json == null) {
            return -1;
        }
        String retval = json.optString(KEY_RETVAL);
        if (RETVAL_OK.equals(retval)) {
            return 0;
        }
        try {
            // trim lets a padded value such as " 401 " give 401. An empty or non-numeric retval
            // gives -1.
            return Integer.parseInt(retval.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getErrorInfo(JSONObject json) {
        if (json == null) {
            return "invalid response";
        }
        // A missing reterr gives "".
        return json.optString(KEY_RETERR);
    }
}
