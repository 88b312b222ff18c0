/*
 * Holds one time point of real-time viewing stats as raw strings.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class RealTimeWatchInfo : Serializable {
    /**
     * 平均观看时长（秒）
     */
    var watch_duration: String? = null

    /**
     * 观看次数
     */
    var watch_number: String? = null

    /**
     * 观看人数
     */
    var watch_usernum: String? = null

    /**
     * 时间刻（年月日 时分秒）
     */
    var stattime: String? = null


    /**
     * Parses the viewer count (watch_usernum, not watch_number) as a Long; null or unparseable
     * text gives 0 after printing the stack trace.
     */
    fun getWatchCount(): Long {
        return try {
            watch_usernum?.toLong() ?: 0
        } catch (e : Exception) {
            e.printStackTrace()
            0
        }
    }
}
