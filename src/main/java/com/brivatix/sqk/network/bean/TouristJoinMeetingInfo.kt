/*
 * Holds a meeting's identifiers, name, cover, timestamps and status together with a creator uid,
 * nickname and avatar, every field a nullable string with no parsing.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class TouristJoinMeetingInfo : Serializable {
    var uid: String? = null
    var me_id: String? = null
    var meet_id: String? = null
    var meet_name: String? = null
    var create_uid: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var meet_cover: String? = null
    var created_at: String? = null
    var user_start_time: String? = null

    /** 会议状态 */
    var status: String? = null
}
