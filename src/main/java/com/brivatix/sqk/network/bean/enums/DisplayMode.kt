package com.brivatix.sqk.network.bean.enums

import java.io.Serializable

/**
 * description：业务代码-屏摄布控
 */
enum class DisplayMode private constructor(val mode: String) : Serializable {
    /**
     * 屏摄布控 横屏
     */
    CAMERA_ORIENTATION_LANDSCAPE("0"),
    /**
     * 屏摄布控 竖屏
     */
    CAMERA_ORIENTATION_PORTRAIT("1"),
    /**
     * 直播间布局显示 横屏
     */
    SCREEN_ORIENTATION_LANDSCAPE("2"),
    /**
     * 直播间布局显示 纵屏
     */
    SCREEN_ORIENTATION_PORTRAIT("3"),
    /**
     * 未知
     */
    UNKNOWN("")
}
