/*
 * Lazily created singleton over one private SharedPreferences file, read and written by string
 * key. String getters fall back to an empty string, and the static verify helpers read permission
 * flags and the balance through the same instance. Writes use apply, so the in-memory value
 * changes at once and the disk write happens in the background.
 */
package com.brivatix.sqk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivatix.sqk.MyApplication;

@Deprecated
public class Preferences {

    public static final String KEY_UID = "KEY_UID";

    private static final String PREF_NAME = "appsys.local.dbfile";

    public static final String KEY_USER_NICKNAME = "nickname";
    public static final String KEY_USER_PHONE = "user_phone";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PWD = "password";
    public static final String KEY_SERVER_TYPE = "server_type";
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_USER_AVATAR = "KEY_USER_AVATAR";
    public static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    public static final String KEY_CHANNEL_NAME = "KEY_CHANNEL_NAME";
    public static final String KEY_IS_LOGOUT = "is_logout";
    public static final String KEY_USER_TYPE = "KEY_USER_TYPE";
    public static final String KEY_USER_BALANCE = "KEY_USER_BALANCE";

    // 会议权限标志位
    public static final String KEY_AUTH33_MEETING = "KEY_Auth33";
    // 付费看
    public static final String KEY_AUTH37_PAY = "KEY_Auth37";
    // 设置密码
    public static final String KEY_AUTH38_PWD = "KEY_Auth38";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static Preferences sPreferences;
    private SharedPreferences mSettings;

    private Preferences(Context context) {
        // The application context is used, so the instance holds no Activity.
        mSettings = context.getApplicationContext().getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance() {
        if (sPreferences == null) {
            // The application object must exist before the first call.
            sPreferences = new Preferences(MyApplication.Companion.getApplication());
        }
        return sPreferences;
    }

    public String getString(String key) {
        // A missing key yields an empty string rather than null.
        return mSettings.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mSettings.getString(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        // apply updates memory immediately and writes to disk asynchronously, without reporting
        // failure.
        editor.apply();
    }

    public float getFloat(String key, float defValue) {
        return mSettings.getFloat(key, defValue);
    }

    public void clear() {
        SharedPreferences.Editor editor = mSettings.edit();
        // Removes every key in this file, including the uid and session id.
        editor.clear();
        editor.apply();
    }

    public String getUserAvatar() {
        return getString(KEY_USER_AVATAR, "");
    }

    public String getUid() {
        return getString(KEY_UID, "");
    }

    public String getUserPhone() {
        return getString(KEY_USER_PHONE, "");
    }

    public String getUserNickname() {
        return getString(KEY_USER_NICKNAME, "");
    }

    public void putSessionId(String sessionid) {
        putString(KEY_SESSION_ID, sessionid);
    }

    public String getSessionId() {
        return getString(KEY_SESSION_ID, "");
    }

    /**
     * auth33 是否有会议权限
     */
    public static boolean verifyMeetingPermission() {
        // A flag counts as granted only when it is stored as exactly "1"; a missing key reads as
        // "0", which means denied.
        return Preferences.getInstance().getString(Preferences.KEY_AUTH33_MEETING, "0").equals("1");
    }

    /**
     * auth37 是否有付费权限
     */
    public static boolean verifyPayLivePermission() {
        return Preferences.getInstance().getString(Preferences.KEY_AUTH37_PAY, "0").equals("1");
    }

    /**
     * auth38 是否有设置密码的权限
     */
    public static boolean verifyPwdLivePermission() {
        return Preferences.getInstance().getString(Preferences.KEY_AUTH38_PWD, "0").equals("1");
    }

    /**
     * 是否有余额
     */
    public static boolean verifyUserBalance() {
        // True only for a balance strictly above zero; a missing value reads as 0 and gives false.
        return getInstance().getFloat(KEY_USER_BALANCE, 0.f) > 0.0f;
    }

}
