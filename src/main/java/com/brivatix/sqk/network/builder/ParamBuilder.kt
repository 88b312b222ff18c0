package com.brivatix.sqk.network.builder

import java.util.HashMap

/**
 * Base of the request parameter builders. A null value removes the key, so optional parameters
 * are only sent if set.
 */
open class ParamBuilder {

    /**
     * Keys are unique: a second put with the same key replaces the first value, and no order is
     * kept.
     */
    private val mParams = HashMap<String, String>()

    fun putParam(key: ParamsEnum, value: String?) {
        putParam(key.param, value)
    }

    fun putParam(key: String, value: String?) {
        if (value == null) {
            mParams.remove(key)
        } else {
            mParams[key] = value
        }
    }

    fun removeParam(key: ParamsEnum) {
        mParams.remove(key.param)
    }

    /**
     * @return a new map, so later puts on this builder do not change a request already built
     */
    fun build(): HashMap<String, String> {
        // Even when no parameter was set, the result is an empty map, never null.
        return HashMap(mParams)
    }
}
