/*
 * Pairs a region name with its raw viewer count. watchCount parses that count as an Int, giving 0
 * for null, for text such as "12a" or for values beyond Int range.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class RegionInfo : Serializable {

    /**
     * 地址
     */
    var region: String? = null

    var watch_usernum: String? = null

    /**
     * 观看人数
     */
    val watchCount: Int get() {
        return try {
            watch_usernum?.toInt() ?: 0
        } catch (e : Exception) {
            e.printStackTrace()
            0
        }
    }
}
