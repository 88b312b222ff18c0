/*
 * Turns three permission strings into feature checks for meetings, paid live and password live;
 * each check is true only when its field is exactly "1".
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class PrivilegeInfo : Serializable {
    private var auth33: String? = null
    private var auth37: String? = null
    private var auth38: String? = null

    fun isSupportMeeting(): Boolean {
        return "1" == auth33
    }

    fun isSupportPaidLive(): Boolean {
        return "1" == auth37
    }

    fun isSupportPasswordLive(): Boolean {
        return "1" == auth38
    }
}
