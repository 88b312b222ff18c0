package com.brivatix.sqk.network.bean.enums

/**
 * description：业务代码-互动参数
 */
enum class MeetAction private constructor(val action: String) {
    /**
     * 上麦-1
     */
    JOIN("1"),
    /**
     * 下麦-0
     */
    LEAVE("0")
}
