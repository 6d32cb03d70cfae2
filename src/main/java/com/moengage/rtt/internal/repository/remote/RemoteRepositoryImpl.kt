/*
 * Passes sync requests straight to ApiManager and turns the campaign response into a
 * CampaignPayload.
 */
package com.moengage.rtt.internal.repository.remote

import com.moengage.core.internal.model.SdkInstance
import com.moengage.rtt.internal.model.CampaignPayload
import org.json.JSONObject

internal class RemoteRepositoryImpl(private val sdkInstance: SdkInstance, private val apiManager: ApiManager) {

    fun syncCampaigns(lastSyncTime: Long): JSONObject = apiManager.syncCampaigns(lastSyncTime)

    fun campaignPayload(campaignId: String, datapoint: JSONObject): CampaignPayload {
        val response = apiManager.campaignPayload(campaignId, datapoint)
        // Missing flags read as false and a missing notificationPayload as an empty string; errors
        // from the request reach the caller.
        return CampaignPayload(
            response.optBoolean("isUserInSegment"),
            response.optBoolean("showNotification"),
            response.optJSONObject("notificationPayload")?.toString() ?: ""
        )
    }
}
