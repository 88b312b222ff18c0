/*
 * Holds a single sessionid string read from the response.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class SMSCodeInfo : Serializable {
    var sessionid: String? = null
}
