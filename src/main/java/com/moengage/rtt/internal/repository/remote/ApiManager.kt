/*
 * Builds the two RTT POST requests through one RestClient made with the instance's interceptor
 * handlers. The sync request sends the last sync time, the campaign request sends the campaign id
 * and the event datapoint, and each returns the server's JSON response.
 */
package com.moengage.rtt.internal.repository.remote

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.InterceptorRequestHandler
import com.moengage.core.internal.rest.RestClient
import org.json.JSONObject

/** The RTT requests to the data server. */
internal class ApiManager(
    private val sdkInstance: SdkInstance,
    interceptorRequestHandlers: List<InterceptorRequestHandler>
) {
    private val restClient = RestClient(sdkInstance, interceptorRequestHandlers)

    fun syncCampaigns(lastSyncTime: Long): JSONObject =
        restClient.post("/v1/rtt/sync", JSONObject().put("lastSyncTime", lastSyncTime))

    fun campaignPayload(campaignId: String, datapoint: JSONObject): JSONObject =
        restClient.post("/v1/rtt/campaign", JSONObject().put("campaignId", campaignId).put("datapoint", datapoint))
}
