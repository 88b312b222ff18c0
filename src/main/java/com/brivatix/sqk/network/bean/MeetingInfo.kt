/*
 * Describes one meeting room as received, with identifiers, name, cover, timestamps and status all
 * stored as nullable strings and no parsing.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class MeetingInfo : Serializable {

    var uid: String? = null

    var me_id: String? = null

    var meet_id: String? = null

    /** 房间名称 */
    var meet_name: String? = null

    /** 封面 */
    var meet_cover: String? = null
    var created_at: String? = null
    var user_start_time: String? = null

    /** 会议状态 */
    var status: String? = null
}
