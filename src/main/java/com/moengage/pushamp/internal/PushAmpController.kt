/*
 * Fetches push-amp messages on each app interaction. A job on the instance's task handler posts
 * the last sync time, hands each returned message to the push helper, then stores the server's
 * syncTime for the next request. Any throw is logged, and a throw before the last step leaves the
 * stored time as it was, so the next request asks from the same point. onLogout removes the stored
 * time; deInitialise does that and drops this controller from the provider.
 */
package com.moengage.pushamp.internal

import android.content.Context
import com.moengage.core.LogLevel
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.RestClient
import com.moengage.pushbase.internal.PushHelper
import org.json.JSONObject

/**
 * Fetches the push messages sent since the last fetch from the data server (push-amp: messages
 * that may not have come through the push service) on the task handler, and shows each one.
 */
internal class PushAmpController(private val sdkInstance: SdkInstance) {
    private val tag = "PushAmp_6.3.0_PushAmpController"

    fun onAppInteraction(context: Context, isForeground: Boolean) {
        sdkInstance.taskHandler.submit(Job("PUSH_AMP_FETCH", false) {
            try {
                val preference = CoreInternalHelper.getDataAccessor(context, sdkInstance).preference
                // With no stored time, as on first use or after onLogout, 0 is sent.
                val response = RestClient(sdkInstance, CoreInternalHelper.getInterceptorRequestHandlers(context, sdkInstance))
                    .post("/v1/pushamp/messages", JSONObject().put("lastSyncTime", preference.getLong(KEY_LAST_SYNC, 0L)))
                val messages = response.getJSONArray("messages")
                sdkInstance.logger.log { "$tag onAppInteraction() : ${messages.length()} messages" }
                for (i in 0 until messages.length()) {
                    PushHelper().handlePushPayload(context, sdkInstance, messages.getJSONObject(i))
                }
                // The sync time is stored only once every message in the response has been
                // handled.
                preference.edit().putLong(KEY_LAST_SYNC, response.getLong("syncTime")).apply()
            } catch (t: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onAppInteraction() : " }
            }
        })
    }

    /** The next user's fetch starts afresh. */
    fun onLogout(context: Context) {
        CoreInternalHelper.getDataAccessor(context, sdkInstance).preference.edit().remove(KEY_LAST_SYNC).apply()
    }

    fun deInitialise(context: Context, shouldDeInitialiseGlobalInstance: Boolean) {
        onLogout(context)
        // A later getControllerForInstance for this id then makes a new controller.
        PushAmpInstanceProvider.removeInstance(sdkInstance.instanceMeta.instanceId)
    }

    private companion object {
        const val KEY_LAST_SYNC = "pushamp_last_sync_time"
    }
}
