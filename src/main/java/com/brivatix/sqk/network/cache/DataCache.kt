/*
 * Keeps a single app-wide cache of the account info in a private SharedPreferences file, stored as
 * Gson JSON; the property converts between object and string under the instance lock, and clear
 * wipes the file.
 */
package com.brivatix.sqk.network.cache

import android.content.Context
import com.brivatix.sqk.network.bean.AccountInfo
import com.google.gson.Gson

/**
 * Description: 一些 bean 类数据缓存
 */
class DataCache private constructor(context: Context) {

    companion object {
        private const val CACHE_NAME = "DATA_CACHE"
        @Volatile
        private var instance: DataCache? = null

        private const val KEY_ACCOUNT_INFO = "KEY_ACCOUNT_INFO"

        @JvmStatic
        fun getInstance(context: Context): DataCache {
            // The volatile field gives a lock-free fast path, and the second null check inside the
            // lock stops two threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: DataCache(context).also { instance = it }
            }
        }
    }

    private val mSharedPreferences = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)

    private val mGson = Gson()

    fun clear() {
        mSharedPreferences.edit().clear().apply()
    }

    var accountInfo: AccountInfo? // 个人账户信息
        @Synchronized
        get() = mSharedPreferences.getString(KEY_ACCOUNT_INFO, null)?.let {
            try {
                // Unreadable stored JSON yields null, just as a missing key does.
                mGson.fromJson(it, AccountInfo::class.java)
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
                mSharedPreferences.edit().putString(KEY_ACCOUNT_INFO, mGson.toJson(value)).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

}
