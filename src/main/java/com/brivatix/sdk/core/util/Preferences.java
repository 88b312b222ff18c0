package com.brivatix.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file (keys key_sdk_*), apart from the app's.
 */
public class Preferences {

    private static final String PREF_NAME = "sdk.local.prefs";

    private static Preferences sPreferences;
    private SharedPreferences mSettings;

    private Preferences(Context context) {
        mSettings = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        if (sPreferences == null) {
            sPreferences = new Preferences(context);
        }
        return sPreferences;
    }

    public String getString(String key, String defValue) {
        return mSettings.getString(key, defValue);
    }

    /**
     * apply() writes to disk later, but reads through this instance see the value at once.
     */
    public void putString(String key, String value) {
        mSettings.edit().putString(key, value).apply();
    }
}
