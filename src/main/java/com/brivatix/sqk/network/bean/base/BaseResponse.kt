/*
 * Wraps each server reply as a result code, an error text and a typed payload, all readable only
 * through getters. status maps the code: null or empty gives UNKNOWN, "ok" gives SUCCESS, and any
 * other text must exactly match a ResponseStatus constant name such as "fail" or "E_SERVICE", case
 * included, or it falls back to UNKNOWN.
 */
package com.brivatix.sqk.network.bean.base

import com.brivatix.sqk.network.bean.enums.ResponseStatus

import java.io.Serializable

class BaseResponse<T> : Serializable {
    private var retval: String? = null
    private var reterr: String? = null
    private var retinfo: T? = null

    /**
     * @return 业务状态码
     */
    val status: ResponseStatus?
        @Synchronized get() {
            return if (retval == null || retval!!.isEmpty()) {
                ResponseStatus.UNKNOWN
            } else if ("ok" == retval) {
                ResponseStatus.SUCCESS
            } else {
                try {
                    ResponseStatus.valueOf(retval!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ResponseStatus.UNKNOWN
                }

            }
        }

    /**
     * Prefers reterr and falls back to the raw code when reterr is null or empty, so it returns
     * null only when both are missing.
     */
    val errorStr: String?
        get() = if (reterr == null || reterr!!.isEmpty()) {
            retval
        } else {
            reterr
        }

    val data: T? get() {
        return retinfo
    }

    override fun toString(): String {
        return "BaseResponse(retval=$retval, reterr=$reterr, retinfo=$retinfo)"
    }

}
