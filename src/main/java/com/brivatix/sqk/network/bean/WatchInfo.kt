/*
 * Carries viewer-count figures from the server as raw strings, with watchCount parsing
 * watch_usernum into a Long.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

/**
 * Description:观看人数信息
 */

class WatchInfo : Serializable {
    var watch_number: String? = null
    private var watch_usernum: String? = null
    var vodwatch_number: String? = null
    var vodwatch_usernum: String? = null
    var watch_duration: String? = null

    val watchCount: Long
        get() {
            var watchCount: Long = 0
            try {
                // Null or non-numeric input such as "1.5" leaves the count at 0; the parse error
                // is only logged.
                watchCount = if (watch_usernum != null) watch_usernum!!.toLong() else 0
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return watchCount
        }
}
