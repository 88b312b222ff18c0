package com.brivatix.sqk.network.bean.enums

/**
 * description：业务代码-直播间状态
 *
 *
 */
enum class LiveStatus private constructor(val status: String) {
    /**
     * 0-预告
     */
    FORESHOW("0"),
    /**
     * 1-直播中
     */
    LIVING("1"),
    /**
     * 2-直播结束
     */
    END("2"),
    /**
     * 3-回放
     */
    PLAYBACK("3"),
    /**
     * 4-直播下线
     */

    OFFLINE("4"),


    /**
     * 未知
     */
    UNKNOWN("")
}
