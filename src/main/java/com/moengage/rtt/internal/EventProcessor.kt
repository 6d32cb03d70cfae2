/*
 * Decides, for one tracked event, whether an RTT campaign should be shown, and hands it to
 * PushProcessor. The event needs a name and a datapoint. It must then pass the global delay check
 * and match a trigger event. The repository then picks a campaign and fetches its payload. A
 * missing payload goes to the offline notification path. A payload whose user is outside the
 * segment, whose show flag is off, or which is empty ends processing. Every early exit returns
 * quietly, and all exceptions are caught and logged.
 */
package com.moengage.rtt.internal

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import com.moengage.core.LogLevel
import com.moengage.core.internal.collection.Data
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class EventProcessor(private val sdkInstance: SdkInstance) {
    private val tag = "RTT_4.3.0_EventProcessor"

    @WorkerThread
    fun processEvent(context: Context, eventData: Data) {
        try {
            sdkInstance.logger.log {
                "$tag processEvent() : event: $eventData"
            }

            val eventName: String? = eventData.getString("eventName")
            if (eventName == null) {
                sdkInstance.logger.log {
                    "$tag processEvent() : Event name is null, cannot process further"
                }
                return
            }

            // Missing attributes default to an empty object so matching can still go on. A missing
            // datapoint, by contrast, stops processing.
            val eventAttrJson =
                eventData.getJSONObject("eventAttributeTransformed", JSONObject())

            val datapoint = eventData.getJsonObject("datapoint")
            if (datapoint == null) {
                sdkInstance.logger.log {
                    "$tag processEvent() : Datapoint "
                }
                return
            }

            val repository = RttInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            val evaluator = Evaluator(sdkInstance.logger)
            // Compares the repository's last show time and global delay against the current time.
            val isDelayEligible = evaluator.shouldShowTrigger(
                repository.lastShowTime,
                repository.globalDelay,
                currentMillis()
            )

            if (!isDelayEligible) return

            sdkInstance.logger.log {
                "$tag processEvent() : Trigger Events: ${repository.cache.triggerEvents}"
            }
            // This cheap name check runs before the costlier campaign lookup.
            val isEventEligible = evaluator.isRttEvent(repository.cache.triggerEvents, eventName)

            if (!isEventEligible) return

            // Null means no campaign matched the event and its attributes.
            val campaignMeta =
                repository.getCampaignToShow(eventName, eventAttrJson) ?: return

            sdkInstance.logger.log {
                "$tag processEvent() : Eligible campaign $campaignMeta"
            }

            val payload = repository.getCampaignPayload(campaignMeta, datapoint)

            if (payload == null) {
                // With no payload, the campaign metadata alone goes to the offline notification
                // path.
                PushProcessor(sdkInstance).processOfflineNotification(context, campaignMeta)
                return
            }

            if (!payload.isUserInSegment ||
                !payload.shouldShowNotification ||
                payload.notificationPayload.isEmpty()
            ) return

            // The payload string is parsed and stored on campaignMeta itself, which is what
            // PushProcessor then receives.
            campaignMeta.notificationPayload =
                JSONObject(payload.notificationPayload)

            PushProcessor(sdkInstance).showNotificationOrScheduleNotification(
                context,
                campaignMeta
            )
        } catch (t: Throwable) {
            // A disabled account or SDK is logged without the stack trace. Other errors include
            // it.
            if (t is NetworkRequestDisabledException) {
                sdkInstance.logger.log(LogLevel.ERROR) {
                    "$tag processEvent() : Account or SDK Disabled."
                }
            } else {
                sdkInstance.logger.log(LogLevel.ERROR, t) {
                    "$tag processEvent() : "
                }
            }
        }
    }
}
