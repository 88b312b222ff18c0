/*
 * Carries one app version's update details as a serializable bean, with numericVersionCode giving
 * versionCode as an integer.
 */
package com.brivatix.update.bean

import java.io.Serializable

class AppVersionInfo : Serializable {

    var versionCode: String? = null
    var size: Long =0L
    var versionStr: String? = null
    var changelog: String? = null
    var installUrl: String? = null
    var bundleId: String? = null
    var updateMode: String? = null


    val numericVersionCode: Int
        get() {
            try {
                // "12" gives 12, while a null code or text such as "1.2" yields -1.
                return if (versionCode == null) -1 else Integer.parseInt(versionCode!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return -1
        }
}
