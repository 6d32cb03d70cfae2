package com.moengage.rtt.internal.model

import org.json.JSONObject

/**
 * A trigger campaign as synced: shown when [triggerEvent] is tracked with attributes meeting
 * [condition], at most [maxCount] times (0: no limit), [minDelay] ms apart, until [expiry] (ms, 0:
 * never), [delay] ms after the event. [offlinePayload] is shown when the server can't be asked.
 */
internal class TriggerCampaign(
    val campaignId: String,
    val triggerEvent: String,
    val condition: JSONObject,
    val expiry: Long,
    val maxCount: Int,
    val minDelay: Long,
    val delay: Long,
    val offlinePayload: JSONObject?,
    var notificationPayload: JSONObject? = null
) {
    override fun toString(): String = "TriggerCampaign($campaignId, $triggerEvent)"

    companion object {
        fun fromJson(json: JSONObject) = TriggerCampaign(
            json.getString("id"),
            json.getString("event"),
            json.optJSONObject("condition") ?: JSONObject(),
            json.optLong("expiry"),
            json.optInt("maxCount"),
            json.optLong("minDelay"),
            json.optLong("delay"),
            json.optJSONObject("offlinePayload")
        )
    }
}

/** The server's answer for a campaign at the time of its event; the notification as JSON text. */
internal class CampaignPayload(
    val isUserInSegment: Boolean,
    val shouldShowNotification: Boolean,
    val notificationPayload: String
)

/** How often and when a campaign was last shown. */
internal class CampaignState(val showCount: Int, val lastShowTime: Long)
