package com.brivatix.sqk.network.bean

import java.io.Serializable

/**
 * Profile of a user as returned by login and the public user lookups; kk_s is only filled by login.
 */
class UserInfo : Serializable {
    /**
     * 会话 ID
     */
    var kk_s: String? = null
    /**
     * Numeric string; it doubles as the meeting uid and the chat user id.
     */
    var uid: String? = null
    /**
     * Like every field here, null when the response leaves the key out.
     */
    var nickname: String? = null
    var avatar: String? = null
    var phone: String? = null
    /**
     * 个人主页地址
     */
    var homepage: String? = null
}
