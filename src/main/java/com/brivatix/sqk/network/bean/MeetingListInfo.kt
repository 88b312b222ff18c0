/*
 * One page of meetings, with total and current page left as unparsed strings alongside the
 * MeetingInfo list.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 会议列表
 */
class MeetingListInfo : Serializable {

    /**
     * 总条数
     */
    var total: String? = null
    /**
     * 当前页
     */
    var current: String? = null

    var data: ArrayList<MeetingInfo>? = null
}
