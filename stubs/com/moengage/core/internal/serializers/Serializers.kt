// Stand-in for the MoEngage core SDK's serializers (not served by any registry here): the JSON
// that the KMM condition evaluator takes, here a copy of the org.json object.
package com.moengage.core.internal.serializers

import org.json.JSONObject

fun JSONObject.toJsonObject(): JSONObject = JSONObject(toString())
