/*
 * Holds one live session's data as raw strings and turns the coded ones into enums or booleans.
 * The status, limit and displayMode getters each match the stored string against the code carried
 * by each enum constant and fall back to UNKNOWN. Those three getters are synchronized on the
 * instance. The two chat checks treat only the exact string "1" as true.
 */
package com.brivatix.sqk.network.bean

import com.brivatix.sqk.network.bean.enums.DisplayMode
import com.brivatix.sqk.network.bean.enums.LiveLimit
import com.brivatix.sqk.network.bean.enums.LiveStatus

import java.io.Serializable

class LiveInfo : Serializable {

     var plug_flow_url: String? = null

    var cover: String? = null
    var playurl: String? = null

    /**
     * 直播视频id
     */
    var vid: String? = null
    /**
     * 直播标题
     */
    var title: String? = null
    /**
     * 直播地址
     */
    private var address: String? = null
    /**
     * 直播id
     */
    private var lid: String? = null

    /**
     * 直播状态
     */
    private var vstatus: String? = null
    /**
     * 限制方式
     */
    private var watch_limit: String? = null
    /**
     * 模式
     */
    private var live_show_type: String? = null
    /**
     * 开始时间
     */
    private var user_start_time: String? = null
    /**
     * 结束时间
     */
    private var user_end_time: String? = null
    private var is_storage: String? = null
    /**
     * 是否全员禁言
     */
    private var shutupall: String? = null
    /**
     * 接收对象
     */
    private var allow_visitor_send: String? = null

    val pushStreamUrl: String? get() {
        return plug_flow_url
    }
    @get:Synchronized
    val status: LiveStatus get() {
        return when (vstatus) {
            LiveStatus.FORESHOW.status -> LiveStatus.FORESHOW
            LiveStatus.LIVING.status -> LiveStatus.LIVING
            LiveStatus.END.status -> LiveStatus.END
            LiveStatus.PLAYBACK.status -> LiveStatus.PLAYBACK
            LiveStatus.OFFLINE.status -> LiveStatus.OFFLINE
            else -> LiveStatus.UNKNOWN
        }
    }

    @get:Synchronized
    val limit: LiveLimit get() {
        return when (watch_limit) {
            LiveLimit.FREE.limit -> LiveLimit.FREE
            LiveLimit.PAID.limit -> LiveLimit.PAID
            LiveLimit.PASSWORD.limit -> LiveLimit.PASSWORD
            LiveLimit.F_CODE.limit -> LiveLimit.F_CODE
            LiveLimit.PASSWORD_AND_F_CODE.limit -> LiveLimit.PASSWORD_AND_F_CODE
            else -> LiveLimit.UNKNOWN
        }
    }

    /**
     * Returns an empty string rather than null when no start time was received.
     */
    val startTime: String get() {
        return user_start_time ?: ""
    }
    @get:Synchronized
    val displayMode: DisplayMode get() {
        return when (live_show_type) {
            DisplayMode.CAMERA_ORIENTATION_LANDSCAPE.mode ->
                DisplayMode.CAMERA_ORIENTATION_LANDSCAPE
            DisplayMode.CAMERA_ORIENTATION_PORTRAIT.mode ->
                DisplayMode.CAMERA_ORIENTATION_PORTRAIT
            DisplayMode.SCREEN_ORIENTATION_LANDSCAPE.mode ->
                DisplayMode.SCREEN_ORIENTATION_LANDSCAPE
            DisplayMode.SCREEN_ORIENTATION_PORTRAIT.mode ->
                DisplayMode.SCREEN_ORIENTATION_PORTRAIT
            else -> DisplayMode.UNKNOWN
        }
    }
// =============================观众端权限判断==========================================================================================================
    /**
     * 是否全员禁言
     */
    fun isBannedSpeakAll(): Boolean {
        // Putting the literal on the left tolerates null, so a missing shutupall yields false, as
        // do "0" and " 1".
        return "1" == shutupall
    }

    /**
     * 是否允许游客发言
     */
    fun isAllowedChatForVisitor(): Boolean {
        // Same rule: only "1" allows visitors to chat; null or any other text denies it.
        return "1" == allow_visitor_send
    }
// =====================================================================================================================================
}
