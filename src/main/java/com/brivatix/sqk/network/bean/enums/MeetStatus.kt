package com.brivatix.sqk.network.bean.enums

/**
 * description：业务代码-连麦状态
 *
 */
enum class MeetStatus private constructor(val status: String) {
    /**
     * 开始连麦
     */
    START("1"),
    /**
     * 结束连麦
     */
    END("0")
}
