// Stand-in for the MoEngage push SDK (not served by any registry here): reads a push payload's
// campaign attributes, and shows a payload ({"title","message"}) as a notification.
package com.moengage.pushbase.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushbase.internal.model.CampaignAttributes
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

class PushHelper {

    /** The payload's "sentTime", in seconds; -1 when the payload has none. */
    fun getCampaignAttributesFromPayload(sdkInstance: SdkInstance, payload: JSONObject): CampaignAttributes {
        return CampaignAttributes(payload.optLong("sentTime", -1L))
    }

    fun handlePushPayload(context: Context, sdkInstance: SdkInstance, payload: JSONObject) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "General", NotificationManager.IMPORTANCE_DEFAULT))
        sdkInstance.logger.log { "PushHelper handlePushPayload() : $payload" }
        manager.notify(
            nextId.incrementAndGet(),
            Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(payload.optString("title"))
                .setContentText(payload.optString("message"))
                .build()
        )
    }

    private companion object {
        const val CHANNEL = "moe_default_channel"
        val nextId = AtomicInteger()
    }
}
