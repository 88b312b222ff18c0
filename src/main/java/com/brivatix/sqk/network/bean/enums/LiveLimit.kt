package com.brivatix.sqk.network.bean.enums

/**
 * description：业务代码-观看限制
 */
enum class LiveLimit private constructor(val limit: String) {
    /**
     * 0-免费
     */
    FREE("0"),
    /**
     * 1-付费
     */
    PAID("1"),
    /**
     * 2-密码
     */
    PASSWORD("2"),
    /**
     * 3- f 码
     */

    F_CODE("3"),
    /**
     * 4-密码+f 码
     */
    PASSWORD_AND_F_CODE("4"),

    /**
     * 未知
     */
    UNKNOWN("")
}
