/*
 * Wraps the version object found under a JSON "version" key.
 */
package com.brivatix.update.bean

import com.google.gson.annotations.SerializedName

class DataInfo {
    @SerializedName("version")
    var versionInfo: AppVersionInfo? = null

}
