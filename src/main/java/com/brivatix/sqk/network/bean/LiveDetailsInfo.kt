/*
 * Groups the statistics for one live session: a total, watch info, and lists broken down by
 * terminal, region and real-time summary point. Each field stays null until set.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 直播详情
 */
class LiveDetailsInfo : Serializable {

    /**
     * 直播总人数
     */
    var max: String? = null

    var watchs: WatchInfo? = null

    /**
     * 终端分势
     */
    var terminals: ArrayList<TerminalInfo>? = null

    /**
     * 等地分势
     */
    var regions: ArrayList<RegionInfo>? = null

    /**
     * 实时观看汇总信息
     */
    var summary: ArrayList<RealTimeWatchInfo>? = null
}
