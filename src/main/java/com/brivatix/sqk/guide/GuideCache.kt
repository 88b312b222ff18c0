/*
 * Keeps three "first time" flags, one for each guide, in a private SharedPreferences file behind a
 * single process-wide instance. Each getter defaults to true, so a guide counts as unseen until
 * its setter writes false. clear() removes every key in the file, which brings all three flags
 * back to that default. Writes use apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.brivatix.sqk.guide

import android.content.Context
import android.content.SharedPreferences

/**
 * 引导标识
 */

class GuideCache private constructor(context: Context) {

    companion object {
        private const val CACHE_NAME = "GUIDE_CACHE"
        private const val KEY_FIRST_HOME_GUIDE = "KEY_FIRST_HOME_GUIDE"
        private const val KEY_FIRST_RECHARGE_GUIDE = "KEY_FIRST_RECHARGE_GUIDE"
        private const val KEY_FIRST_EDIT_LIVE_GUIDE = "KEY_FIRST_EDIT_LIVE_GUIDE"

        /**
         * Double-checked locking on the volatile field. Only the context from the first call opens
         * the preferences, and later arguments are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): GuideCache {
            if (null == instance) {
                synchronized(this) {
                    if (null == instance) {
                        instance = GuideCache(context)
                    }
                }
            }
            return instance!!
        }

        @Volatile
        private var instance: GuideCache? = null
    }

    private val mSharedPreferences: SharedPreferences = context.getSharedPreferences(
        CACHE_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * 清除数据
     */
    fun clear() {
        // Wipes the whole file, not just one flag.
        mSharedPreferences.edit().clear().apply()
    }

    @Synchronized
    fun setFirstHomeGuide(firstTime: Boolean) {
        mSharedPreferences.edit().putBoolean(KEY_FIRST_HOME_GUIDE, firstTime).apply()
    }

    @Synchronized
    fun isFirstHomeGuide(): Boolean {
        // A missing key reads as true, meaning the home guide has not yet been shown.
        return mSharedPreferences.getBoolean(KEY_FIRST_HOME_GUIDE, true)
    }

    @Synchronized
    fun setFirstRechargeGuide(firstTime: Boolean) {
        mSharedPreferences.edit().putBoolean(KEY_FIRST_RECHARGE_GUIDE, firstTime).apply()
    }

    @Synchronized
    fun isFirstRechargeGuide(): Boolean {
        return mSharedPreferences.getBoolean(KEY_FIRST_RECHARGE_GUIDE, true)
    }

    @Synchronized
    fun setFirstEditLiveGuide(firstTime: Boolean) {
        mSharedPreferences.edit().putBoolean(KEY_FIRST_EDIT_LIVE_GUIDE, firstTime).apply()
    }

    @Synchronized
    fun isFirstEditLiveGuide(): Boolean {
        return mSharedPreferences.getBoolean(KEY_FIRST_EDIT_LIVE_GUIDE, true)
    }

}
