package com.brivatix.sqk.network.bean

import java.io.Serializable

/**
 * 充值记录，字段均为服务器给出的显示文本。
 */
class RechargeRecordInfo : Serializable {
    /**
     * 充值说明
     */
    var comment: String? = null
    /**
     * 充值时间
     */
    var time: String? = null
    /**
     * 充值金额
     */
    var rechargeMoney: String? = null
}
