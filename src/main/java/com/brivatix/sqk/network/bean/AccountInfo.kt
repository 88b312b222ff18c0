/*
 * Holds account data deserialized by Gson, keeping most numbers as raw strings and parsing them on
 * every read. Each numeric accessor turns null into zero and catches parse failures. On a failure
 * it prints the stack trace and returns zero, so callers never see an exception from malformed
 * server text. Billing details sit in a nested Billing object.
 */
package com.brivatix.sqk.network.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.DecimalFormat

class AccountInfo : Serializable {
    private var uid: String? = null
    /**
     * 1：主播权限   2：管理员
     */
    private var usertype: String? = null
    /**
     * 账户余额
     */
    private var balance: String? = null
    /**
     * 账户总收益
     */
    private var earnings: String? = null
    /**
     * 历史开播直播数
     */
    private var video_num: String? = null
    /**
     * 回放数量
     */
    private var video_playback_num: String? = null
    /**
     * 累计观看总时长
     */
    private var watch_all_time: String? = null
    /**
     * 存储总时长
     */
    private var storage_all_time: String? = null
    /**
     * 个人主页地址
     */
    private var homepage: String? = null
    var avatar: String? = null
    var nickname: String? = null
    var phone: String? = null

    /**
     * Gson reads these four from the snake_case keys named in the annotations; the other fields
     * rely on their own names matching the JSON keys.
     */
    @SerializedName("validity_start_time")
    var validityStartTime: String? = null
    @SerializedName("validity_end_time")
    var validityEndTime: String? = null
    @SerializedName("left_watch_time")
    var leftWatchTime: String? = null
    @SerializedName("billing_arr")
    var billingArr: Billing? = null

    fun getBalance(): Double {
        return try {
            balance?.toDouble() ?: 0.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    fun getEarnings(): Double {
        return try {
            earnings?.toDouble() ?: 0.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    val userType: String? get() {
        return usertype
    }

    val videoCount: Int get() {
        return try {
            video_playback_num?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    val liveCount: Int get() {
        return try {
            video_num?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    val totalLiveTime: Long get() {
        // unit：minute
        return try {
            // Integer division by 60 truncates, so a raw value of 150 yields 2 and 59 yields 0.
            watch_all_time?.toLong()?.div(60) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Picks the largest binary unit the value exceeds. For example, 1572864 is above 1048576 but
     * not above 1073741824, so it becomes 1572864/1024/1024 = 1.5 and reads "1.5 MB". Values of
     * 1024 or less print the Float directly, so 512 reads "512.0 B".
     */
    val totalLiveSize: String? get() {
        val sizeText: String
        val storage: Float = try {
            storage_all_time?.toFloat() ?: 0F
        } catch (e: Exception) {
            e.printStackTrace()
            0F
        }
        // The pattern keeps at most two decimals and drops trailing zeros.
        val df = DecimalFormat("#.##")
        if (storage > 1073741824) {
            sizeText =
                df.format(storage.toDouble() / 1024 / 1024 / 1024) + " GB"
        } else if (storage > 1048576) {
            sizeText =
                df.format(storage.toDouble() / 1024 / 1024) + " MB"
        } else if (storage > 1024) {
            sizeText =
                df.format(storage / 1024) + " KB"
        } else {
            sizeText = "$storage B"
        }
        return sizeText
    }
}
