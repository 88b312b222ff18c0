/*
 * Holds login state in a private SharedPreferences file behind one app-wide instance: the session
 * id as plain text, and user and config info as Gson JSON. The builders read sessionId when
 * constructed, so a session saved later does not reach a builder already made. The isSupport
 * checks read configInfo, so they answer false until a config has been stored.
 */
package com.brivatix.sqk.network.cache

import android.content.Context
import com.brivatix.sqk.network.bean.ConfigInfo
import com.brivatix.sqk.network.bean.UserInfo
import com.google.gson.Gson

/**
 * 登录相关的缓存。
 */
class LoginCache private constructor(context: Context) {

    companion object {
        private const val CACHE_NAME = "LOGIN_CACHE" // 无需外部访问
        @Volatile
        private var instance: LoginCache? = null

        private const val KEY_SESSION_ID = "KEY_SESSION_ID"
        private const val KEY_PERSONNEL_INFORMATION = "KEY_PERSONNEL_INFORMATION"
        private const val KEY_CONFIG_INFO = "KEY_CONFIG_INFO"

        @JvmStatic
        fun getInstance(context: Context): LoginCache {
            // Same double-checked locking as DataCache; only the first caller's context is used to
            // open the preferences.
            return instance ?: synchronized(this) {
                instance ?: LoginCache(context).also { instance = it }
            }
        }
    }

    private val mSharedPreferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)

    private val mGson = Gson()

    fun clear() {
        // Also removes the session id, so sessionId reads null afterward.
        mSharedPreferences.edit().clear().apply()
    }

    var sessionId: String? // 网络请求需要的 session id
        @Synchronized
        get() = mSharedPreferences.getString(KEY_SESSION_ID, null)
        @Synchronized
        set(value) {
            // apply writes to disk in the background, but this instance reads the new value at
            // once.
            mSharedPreferences.edit().putString(KEY_SESSION_ID, value).apply()
        }

    var userInfo: UserInfo? // 个人信息
        @Synchronized
        get() = mSharedPreferences.getString(KEY_PERSONNEL_INFORMATION, null)?.let {
            try {
                mGson.fromJson(it, UserInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        @Synchronized
        set(value) {
            try {
                // Gson writes a null value as the JSON text null, which the getter reads back as
                // null.
                mSharedPreferences.edit().putString(KEY_PERSONNEL_INFORMATION, mGson.toJson(value)).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    var configInfo: ConfigInfo? // 配置信息
        @Synchronized
        get() = mSharedPreferences.getString(KEY_CONFIG_INFO, null)?.let {
            try {
                mGson.fromJson(it, ConfigInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        @Synchronized
        set(value) {
            try {
                mSharedPreferences.edit().putString(KEY_CONFIG_INFO, mGson.toJson(value)).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    fun isSupportMeeting(): Boolean {
        val privilegeInfo = configInfo?.user_privilege
        // False when no config is stored, it fails to parse, or it carries no privilege info.
        return privilegeInfo?.isSupportMeeting() ?: false
    }

    fun isSupportPaidLive(): Boolean {
        val privilegeInfo = configInfo?.user_privilege
        return privilegeInfo?.isSupportPaidLive() ?: false
    }

    fun isSupportPasswordLive(): Boolean {
        val privilegeInfo = configInfo?.user_privilege
        return privilegeInfo?.isSupportPasswordLive() ?: false
    }
}
