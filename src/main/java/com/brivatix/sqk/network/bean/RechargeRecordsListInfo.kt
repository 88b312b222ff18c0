/*
 * One page of recharge records, with total and current page kept as raw strings beside the
 * RechargeRecordInfo list.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 充值列表
 */
class RechargeRecordsListInfo : Serializable {

    /**
     * 总条数
     */
    var total: String? = null
    /**
     * 当前页
     */
    var current: String? = null

    var data: ArrayList<RechargeRecordInfo>? = null
}
