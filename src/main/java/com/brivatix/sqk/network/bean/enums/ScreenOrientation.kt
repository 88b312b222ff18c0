package com.brivatix.sqk.network.bean.enums

/**
 * description：业务代码-直播间方向
 *
 */
enum class ScreenOrientation private constructor(val direction: String) {
    /**
     * 横屏-0 纵屏-1
     */
    LANDSCAPE("0"), PORTRAIT("1")
}
