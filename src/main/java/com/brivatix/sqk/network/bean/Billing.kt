/*
 * Carries a billing period's start and end times and a concurrency value, each kept as the raw
 * string Gson reads from the matching JSON key.
 */
package com.brivatix.sqk.network.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Billing : Serializable{
    @SerializedName("validity_start_time")
    var validityStartTime: String? = null
    @SerializedName("validity_end_time")
    var validityEndTime: String? = null
    @SerializedName("concurrency")
    var concurrency: String? = null
}
