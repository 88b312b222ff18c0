/*
 * Pairs a terminal type with its viewer count, which Gson fills from snake_case keys.
 * getWatchCount parses the count as a Long, returning 0 for null or malformed text.
 */
package com.brivatix.sqk.network.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TerminalInfo : Serializable {

    @SerializedName("terminal_type")
    var terminalType: String? = null

    @SerializedName("watch_usernum")
    var watchUserCount: String? = null


    fun getWatchCount(): Long {
        return try {
            watchUserCount?.toLong() ?: 0
        } catch (e : Exception) {
            e.printStackTrace()
            0
        }
    }
}
