package com.brivatix.sqk.network.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 微信 App 支付订单，字段原样交给微信支付 SDK。
 */
class WechatOrderInfo : Serializable {
    /**
     * Gson matches these names to the JSON keys, so they must keep the exact spelling the server
     * and the payment SDK use.
     */
    var appid: String? = null
    var partnerid: String? = null
    var prepay_id: String? = null
    /**
     * "package" is a Kotlin keyword, so the field takes another name; both JSON keys are read.
     */
    @SerializedName(value = "package", alternate = ["packageValue"])
    var packageValue: String? = null
    var noncestr: String? = null
    var timestamp: String? = null
    var sign: String? = null
}
