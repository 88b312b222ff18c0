/*
 * Wraps a single nullable img string filled by deserialization.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class UploadImageInfo : Serializable {
    var img: String? = null
}
