package com.brivatix.sqk.network.bean

import java.io.Serializable

/**
 * Image captcha: the session id it belongs to and the captcha text itself.
 */
class ImageCodeInfo : Serializable {
    /**
     * Both fields stay null when the response lacks them.
     */
    var sessionid: String? = null
    var code: String? = null
}
