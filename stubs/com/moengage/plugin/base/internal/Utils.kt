// Stand-in for the MoEngage plug-in base (not served by any registry here): conversions between
// the core's models and the JSON that JS sends and reads. The account is {"appId": ...} under
// "accountMeta"; accessibility data is {"text", "hint"} under "accessibility".
package com.moengage.plugin.base.internal

import com.moengage.core.model.AccessibilityData
import com.moengage.core.model.AccountMeta
import com.moengage.plugin.base.internal.model.InstanceMeta
import org.json.JSONObject

fun AccountMeta.accountMetaToJson(): JSONObject = JSONObject().put("appId", appId)

fun instanceMetaFromJson(json: JSONObject): InstanceMeta =
    InstanceMeta(json.getJSONObject("accountMeta").getString("appId"))

/** Reads the "accessibility" block of [json]; null when there is none. */
fun accessibilityDataFromJson(json: JSONObject): AccessibilityData? {
    val accessibility = json.optJSONObject("accessibility") ?: return null
    return AccessibilityData(
        if (accessibility.has("text")) accessibility.getString("text") else null,
        if (accessibility.has("hint")) accessibility.getString("hint") else null
    )
}

fun AccessibilityData.accessibilityDataToJson(): JSONObject =
    JSONObject().put("text", text).put("hint", hint)

fun Map<String, Any>.mapToJson(): JSONObject {
    val json = JSONObject()
    forEach { (key, value) -> json.put(key, value) }
    return json
}
