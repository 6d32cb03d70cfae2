// Stand-in for the MoEngage core SDK (not served by any registry here): the values a notification
// carries, read by key; an absent key reads as null (or the default given).
package com.moengage.core.internal.collection

import org.json.JSONObject

class Data(private val json: JSONObject) {

    fun getString(key: String): String? = if (json.has(key)) json.getString(key) else null

    fun getBoolean(key: String): Boolean? = if (json.has(key)) json.getBoolean(key) else null

    fun getJsonObject(key: String): JSONObject? = json.optJSONObject(key)

    fun getJSONObject(key: String, defaultValue: JSONObject): JSONObject = json.optJSONObject(key) ?: defaultValue

    override fun toString(): String = json.toString()
}
