/*
 * One page of live sessions, with the total count and current page kept as raw strings.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 直播列表
 */
class LiveListInfo : Serializable {

    /**
     * 总条数
     */
    var total: String? = null
    /**
     * 当前页
     */
    var current: String? = null

    var data: ArrayList<LiveInfo>? = null
}
