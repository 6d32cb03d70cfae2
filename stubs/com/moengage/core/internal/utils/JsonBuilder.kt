// Stand-in for the MoEngage core SDK's JSON builder (not served by any registry here): chained
// puts into one JSONObject; a null value leaves the key out.
package com.moengage.core.internal.utils

import org.json.JSONArray
import org.json.JSONObject

class JsonBuilder {

    private val json = JSONObject()

    fun putLong(key: String, value: Long): JsonBuilder = apply { json.put(key, value) }

    fun putString(key: String, value: String?): JsonBuilder = apply { json.put(key, value) }

    fun putBoolean(key: String, value: Boolean): JsonBuilder = apply { json.put(key, value) }

    fun putJsonObject(key: String, value: JSONObject?): JsonBuilder = apply { json.put(key, value) }

    fun putJsonArray(key: String, value: JSONArray?): JsonBuilder = apply { json.put(key, value) }

    fun build(): JSONObject = json
}
