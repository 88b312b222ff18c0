/*
 * Holds one live room's details as received from the server, keeping the raw string codes for
 * watch limit, display mode and pay amount private and exposing them only through computed
 * getters. The limit and displayMode getters compare the raw code against each enum constant's
 * code string and fall back to UNKNOWN, so a null or unrecognized code never yields null even
 * though the types are nullable. startTime turns a missing value into an empty string, and
 * payMoney turns the raw amount into a two-decimal string.
 */
package com.brivatix.sqk.network.bean

import com.brivatix.sqk.network.bean.enums.DisplayMode
import com.brivatix.sqk.network.bean.enums.LiveLimit
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VideoInfo : Serializable {
    var name: String? = null
    var address: String? = null
    var cover: String? = null
    var vid: String? = null
    private var watch_limit: String? = null
    private var start_time: String? = null
    var end_time: String? = null
    private var live_show_type: String? = null
    private var paymoney: String? = null
    /**
     * Gson maps the JSON key watch_password onto this camel-case field; the other fields rely on
     * their Kotlin names matching the JSON keys as they are.
     */
    @SerializedName("watch_password")
    var watchPassword: String? = null

    /**
     * @return 观看限制类型***注意：必须与接口参数一致
     */
    val limit: LiveLimit?
        @Synchronized get() {
            // A null or unrecognized watch_limit matches none of the branches and ends in UNKNOWN,
            // for example "7" gives UNKNOWN.
            return if (watch_limit == LiveLimit.FREE.limit) {
                LiveLimit.FREE
            } else if (watch_limit == LiveLimit.PAID.limit) {
                LiveLimit.PAID
            } else if (watch_limit == LiveLimit.PASSWORD.limit) {
                LiveLimit.PASSWORD
            } else if (watch_limit == LiveLimit.F_CODE.limit) {
                LiveLimit.F_CODE
            } else if (watch_limit == LiveLimit.PASSWORD_AND_F_CODE.limit) {
                LiveLimit.PASSWORD_AND_F_CODE
            } else {
                LiveLimit.UNKNOWN
            }
        }

    val startTime: String?
        get() = start_time ?: ""


    val displayMode: DisplayMode?
        @Synchronized get() {
            return if (live_show_type == DisplayMode.CAMERA_ORIENTATION_LANDSCAPE.mode) {
                DisplayMode.CAMERA_ORIENTATION_LANDSCAPE
            } else if (live_show_type == DisplayMode.CAMERA_ORIENTATION_PORTRAIT.mode) {
                DisplayMode.CAMERA_ORIENTATION_PORTRAIT
            } else if (live_show_type == DisplayMode.SCREEN_ORIENTATION_LANDSCAPE.mode) {
                DisplayMode.SCREEN_ORIENTATION_LANDSCAPE
            } else if (live_show_type == DisplayMode.SCREEN_ORIENTATION_PORTRAIT.mode) {
                DisplayMode.SCREEN_ORIENTATION_PORTRAIT
            } else {
                DisplayMode.UNKNOWN
            }
        }

    val payMoney: String
        get() {
            var payMoney = 0.0
            try {
                // A non-numeric value such as "abc" throws NumberFormatException, which is caught
                // and logged, leaving the amount at 0.0.
                payMoney = if (paymoney != null) paymoney!!.toDouble() else 0.0
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The raw amount is divided by 100 and rounded to two places, so "1999" gives "19.99"
            // and null gives "0.00"; String.format without a locale uses the default one, so the
            // decimal separator can vary.
            return String.format("%.2f", payMoney / 100)
        }
}
