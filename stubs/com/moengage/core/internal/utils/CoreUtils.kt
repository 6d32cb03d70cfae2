// Stand-in for the MoEngage core SDK's utilities (not served by any registry here).
package com.moengage.core.internal.utils

import org.json.JSONObject

object CoreUtils {

    fun jsonToMap(json: JSONObject): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        json.keys().forEach { key -> map[key] = json.get(key) }
        return map
    }
}
