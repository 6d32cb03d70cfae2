// Stand-in for the MoEngage push SDK (not served by any registry here): reads a push payload's
// campaign attributes.
package com.moengage.pushbase.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushbase.internal.model.CampaignAttributes
import org.json.JSONObject

class PushHelper {

    /** The payload's "sentTime", in seconds; -1 when the payload has none. */
    fun getCampaignAttributesFromPayload(sdkInstance: SdkInstance, payload: JSONObject): CampaignAttributes {
        return CampaignAttributes(payload.optLong("sentTime", -1L))
    }
}
