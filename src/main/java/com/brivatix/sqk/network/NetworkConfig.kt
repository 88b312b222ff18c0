/*
 * Holds the server address, timeouts and relative request paths used by the network layer.
 * BaseRetrofitManager applies the host as Retrofit's base URL and the three timeouts as seconds.
 */
package com.brivatix.sqk.network

object NetworkConfig{
    /**
     * Read once, when the object is first used, so setting the brivatix.server system property
     * later has no effect; the default applies when the property is absent.
     */
    val API_HOST: String = System.getProperty("brivatix.server") ?: "https://api.service.example/"
    const val API_VERSION = "client/v1/"
    const val E_SESSION = "E_SESSION"
    const val E_USER_EXISTS = "E_USER_EXISTS"
    const val E_PARAM = "E_PARAM"
    /**
     * Typed Long because OkHttp's timeout setters take a long together with a TimeUnit.
     */
    const val TIME_OUT_CONNECT: Long = 15
    const val TIME_OUT_READ: Long = 15
    const val TIME_OUT_WRITE: Long = 15
    const val PAGE_ROWS = 10
    /**
     * Entries here carry no version prefix, unlike those in Web and Pay, which embed client/v2/
     * and so resolve against API_HOST directly when used as given.
     */
    object Path{
        const val API_PATH_LOGIN = "login/login"
        const val API_PATH_LOGOUT = "login/logout"
        const val API_PATH_MEETING_LIST = "meeting/index"
        const val API_PATH_GET_MEETING_INFO = "meeting/get_meeting_info"
        const val API_PATH_CREATE_MEETING = "meeting/add"
        const val API_PATH_SET_MEETING_STATUS = "meeting/set_meeting_status"
        const val API_PATH_GET_PUBLIC_USER_INFO = "account/get_public_info"
        const val API_PATH_JOIN_OR_LEAVE_MEETING = "meeting/join"
        const val API_PATH_SEARCH_MEETING = "meeting/search"
        /**
         * The query string is part of the relative path, so Retrofit sends name=cover along with
         * the upload.
         */
        const val API_PATH_UPLOAD_COVER = "image/upload?name=cover"
        const val API_PATH_TOURIST_JOIN_MEETING = "meetvistor/join"
        const val API_PATH_GET_MEETING_USER_INFO = "meetvistor/get_meet_user"
        const val API_PATH_CONFIG = "deploy/info"
        const val API_PATH_LIVE_LIST = "live/index"
        const val API_PATH_GET_LIVE_DETAIL = "datareport/data"
        const val API_PATH_CREATE_LIVE = "live/add"
        const val API_PATH_PREPARE_LIVE = "live/get_video_info"
        const val API_PATH_START_LIVE = "live/start"
        const val API_PATH_ACCOUNT = "account/index"
        const val API_PATH_BANNED_SPEAK_ALL = "live/shutup_all"
        const val API_PATH_ALLOW_VISITOR_SEND = "live/allow_visitor_send"

        object Web{
            const val WEB_API_PATH_REGISTER = "client/v2/reg/add"
            const val WEB_API_PATH_CHANGE_PASSWORD = "client/v2/account/setpass"
            const val WEB_API_PATH_EDIT_PERSONAL_INFORMATION = "client/v2/account/set_userinfo"
            const val API_PATH_IMAGE_CAPTCHA_URL = "client/v2/captcha/index/125/42/4"
            const val API_PATH_CHECK_PHONE_NUMBER = "client/v2/reg/check_phone"
            const val API_PATH_GET_SMS_CAPTCHA = "client/v2/reg/get_note"
            const val WEB_API_DELETE_LIVE = "client/v2/live/delvideo"
            const val API_PATH_CHECK_SMS_CAPTCHA = "client/v2/reg/check_note"
            const val WEB_API_GET_VIDEO_INFO = "client/v2/live/get_video_info"
            const val WEB_API_EDIT_VIDEO_INFO = "client/v2/live/edit"
        }
        object Pay{
            const val API_PATH_CREATE_ORDER= "client/v2/payment/pay_wx_app_order"
            const val API_PATH_RECHARGE_RECORDS = "client/v2/account/trade"
        }
    }
}
