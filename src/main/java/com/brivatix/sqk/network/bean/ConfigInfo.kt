/*
 * Pairs an appstorepass string with the user's PrivilegeInfo flags from a config response.
 */
package com.brivatix.sqk.network.bean

import java.io.Serializable

class ConfigInfo : Serializable {
    var appstorepass: String? = null
    var user_privilege: PrivilegeInfo? = null
}
