/*
 * Builds the JSON returned to the plugin layer for inbox queries: a wrapper for the unclicked
 * count, and the full inbox data with account meta, serialised messages and an "android" platform
 * marker. Each message is serialised through PayloadTransformer.inboxMessageToJson.
 */
package com.moengage.plugin.base.inbox.internal

import com.moengage.core.LogLevel
import com.moengage.inbox.core.model.InboxData
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.plugin.base.internal.accountMetaToJson

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val UN_CLICKED_COUNT: String = "unClickedCount"

private val tag = "MoEInboxPlugin_5.2.0_Utils"

@Throws(JSONException::class)
internal fun unClickedCountToJson(count: Long): JSONObject {
    // For example, a count of 3 gives {"unClickedCount":3}.
    return JSONObject().put(UN_CLICKED_COUNT, count)
}

@Throws(JSONException::class)
internal fun inboxDataToJson(data: InboxData): JSONObject {
    return JSONObject().apply {
        put("accountMeta", data.accountMeta.accountMetaToJson())
        put(
            "data",
            JSONObject()
                .put("messages", serialiseInboxMessages(data.inboxMessages))
                .put("platform", "android")
        )
    }
}

/**
 * A message whose conversion returns null is dropped. If an unexpected throwable stops the loop,
 * the array built so far is still returned, so the output can be shorter than the input.
 */
internal fun serialiseInboxMessages(messages: List<InboxMessage>): JSONArray {
    val jsonArray = JSONArray()
    try {
        logger.log { "$tag serialiseInboxMessages() : " }
        val payloadTransformer = PayloadTransformer()
        messages.forEach {
            payloadTransformer.inboxMessageToJson(it)?.let { jsonObject ->
                jsonArray.put(jsonObject)
            }
        }
    } catch (throwable: Throwable) {
        logger.log(LogLevel.ERROR, throwable) { "$tag serialiseInboxMessages() : " }
    }
    return jsonArray
}
