/*
 * Holds registration bonuses; money parses give_money and divides the result by 100, so "1250"
 * yields 12.5 and null or bad text yields 0.0.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class RegisterInfo : Serializable {

    private var give_money: String? = null
    var give_concurrency: String? = null

    val money: Double get() {
        return try {
            give_money?.toDouble() ?: 0.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        } / 100.0
    }
}
