package com.brivatix.sqk.network.bean.enums

/**
 * description：业务代码-观看限制
 * 0：免费 1：付费 2：密码 3：F码 4：F码+付费
 */

enum class WatchType private constructor(val type: String) {
    /**
     *  免费
     */
    FREE("0"),
    /**
     *  付费
     */
    PAID("1"),
    /**
     *  密码
     */
    PASSWORD("2"),
    /**
     *  F码
     */
    F_CODE("3"),
    /**
     * F码,付费
     */
    F_CODE_AND_PAID("4");

}
