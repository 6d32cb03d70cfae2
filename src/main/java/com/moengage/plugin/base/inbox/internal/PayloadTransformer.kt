/*
 * Converts inbox messages between the JSON shape used by the plugin layer and the inbox core model
 * objects, in both directions. Reading starts at inboxMessageFromJson, which takes the instance
 * meta from the outer object and the message fields from its "data" object, passing text, actions
 * and media to the smaller fromJson helpers. Writing mirrors this through inboxMessageToJson and
 * the toJson helpers. Action and media types are written in lowercase and read back by uppercasing
 * and looking up the enum, while navigation types use a matched pair of fixed camel-case string
 * mappings. The readers throw on missing required keys, but inboxMessageToJson catches failures
 * and returns null.
 */
package com.moengage.plugin.base.inbox.internal

import com.moengage.core.LogLevel
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.formatToIso8601
import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.core.model.MediaContent
import com.moengage.inbox.core.model.TextContent
import com.moengage.inbox.core.model.actions.Action
import com.moengage.inbox.core.model.actions.NavigationAction
import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.MediaType
import com.moengage.inbox.core.model.enums.NavigationType
import com.moengage.plugin.base.inbox.internal.model.MessageData
import com.moengage.plugin.base.internal.model.InstanceMeta
import com.moengage.plugin.base.internal.accessibilityDataFromJson
import com.moengage.plugin.base.internal.accessibilityDataToJson
import com.moengage.plugin.base.internal.instanceMetaFromJson
import com.moengage.plugin.base.internal.mapToJson
import com.moengage.pushbase.internal.PushHelper

import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class PayloadTransformer {

    private val tag = "PayloadTransformer"

    @Throws(JSONException::class)
    fun inboxMessageFromJson(inboxData: JSONObject): MessageData {

        val data = inboxData.getJSONObject("data")

        val payload = data.getJSONObject("payload")

        val meta: InstanceMeta = instanceMetaFromJson(inboxData)

        val id = data.getLong("id")

        val campaignId = data.getString("campaignId")

        val textJson = data.getJSONObject("text")
        val content = textContentFromJson(textJson)

        val actionArray = data.getJSONArray("action")
        val actions = actionListFromJson(actionArray)

        val isClicked = data.getBoolean("isClicked")

        // A message without a tag is read as "general".
        val messageTag = data.optString("tag", "general")

        val receivedTime = data.getString("receivedTime")

        val expiry = data.getString("expiry")

        // Media is optional: optJSONObject gives null when the key is absent, and
        // mediaContentFromJson passes that through as no media.
        val mediaContent = mediaContentFromJson(data.optJSONObject("media"))

        val groupKey: String? = if (data.has("groupKey")) data.getString("groupKey") else null

        val notificationId: String? =
            if (data.has("notificationId")) data.getString("notificationId") else null

        // The sent time is not a field of "data". It is taken from the raw payload by the push
        // helper, which needs the SdkInstance for the meta's appId, so an unknown appId throws
        // IllegalStateException and no message is built.
        val sentTime = PushHelper().getCampaignAttributesFromPayload(
            SdkInstanceManager.getSdkInstance(meta.appId) ?: throw IllegalStateException("Couldn't find SdkInstance for appId: ${meta.appId}"), payload
        ).sentTime
        // sentTime is in seconds, -1 when the payload has none
        val sentDate: Date? = if (sentTime != -1L) Date(1000 * sentTime) else null

        // The arguments are positional, so their order must match the InboxMessage constructor;
        // the payload object is passed through as read.
        val message = InboxMessage(
            id,
            campaignId,
            content,
            actions,
            isClicked,
            messageTag,
            receivedTime,
            expiry,
            mediaContent,
            payload,
            groupKey,
            notificationId,
            sentDate
        )
        return MessageData(meta, message)
    }

    @Throws(JSONException::class)
    fun textContentFromJson(textJson: JSONObject): TextContent {
        // Title and message are required, while a missing summary becomes an empty string.
        val title = textJson.getString("title")
        val message = textJson.getString("message")
        val summary = textJson.optString("summary", "")
        return TextContent(title, message, summary)
    }

    @Throws(JSONException::class)
    fun actionListFromJson(actionArray: JSONArray): List<Action> {
        // The capacity is set to the input length, and every element must be a JSON object or
        // getJSONObject throws.
        val actionList = ArrayList<Action>(actionArray.length())
        for (index in 0 until actionArray.length()) {
            val action = actionFromJson(actionArray.getJSONObject(index))
            if (action != null) {
                actionList.add(action)
            }
        }
        return actionList
    }

    @Throws(JSONException::class)
    fun actionFromJson(actionJson: JSONObject): Action {
        // The type is uppercased before the enum lookup, so "navigation" from
        // navigationActionToJson maps back to NAVIGATION. An unknown name makes valueOf throw
        // IllegalArgumentException, which is not a JSONException.
        val actionType = ActionType.valueOf(actionJson.getString("actionType").uppercase())
        return when (actionType) {
            ActionType.NAVIGATION -> navigateActionFromJson(actionType, actionJson)
        }
    }

    @Throws(JSONException::class)
    fun navigateActionFromJson(actionType: ActionType, actionJson: JSONObject): NavigationAction {
        val navigationString = actionJson.getString("navigationType")
        val navigationType = navigationTypeFromString(navigationString)
        val value = actionJson.getString("value")
        // kvPair is required here and is turned into a map by CoreUtils.jsonToMap.
        val kvPair = actionJson.getJSONObject("kvPair")
        return NavigationAction(actionType, navigationType, value, CoreUtils.jsonToMap(kvPair))
    }

    @Throws(JSONException::class)
    fun mediaContentFromJson(mediaJson: JSONObject?): MediaContent? {
        if (mediaJson == null) return null
        // The type is uppercased to match the lowercase form written by mediaContentToJson.
        val type = MediaType.valueOf(mediaJson.getString("type").uppercase())
        val url = mediaJson.getString("url")
        val accessibilityData = accessibilityDataFromJson(mediaJson)
        return MediaContent(type, url, accessibilityData)
    }

    /**
     * Every field except media is written, with sentTime formatted as ISO-8601. Any exception is
     * logged and yields null, which lets serialiseInboxMessages skip just that message.
     */
    fun inboxMessageToJson(message: InboxMessage): JSONObject? {
        try {
            val builder = JsonBuilder()
                .putLong("id", message.id)
                .putString("campaignId", message.campaignId)
                .putJsonObject("text", textContentToJson(message.textContent))
                .putJsonArray("action", actionListToJson(message.action))
                .putBoolean("isClicked", message.isClicked)
                .putString("receivedTime", message.receivedTime)
                .putString("expiry", message.expiry)
                .putString("tag", message.tag)
                .putJsonObject("payload", message.payload)
                .putJsonObject("text", textContentToJson(message.textContent))
                .putString("groupKey", message.groupKey)
                .putString("notificationId", message.notificationId)
                .putString("sentTime", message.sentTime?.formatToIso8601())

            // The media key is left out when there is no media, which mediaContentFromJson reads
            // back as null.
            message.mediaContent?.let { builder.putJsonObject("media", mediaContentToJson(it)) }

            return builder.build()
        } catch (exception: Exception) {
            logger.log(
                LogLevel.ERROR,
                exception
            ) { "$tag inboxMessageToJson() " }
            return null
        }
    }

    @Throws(JSONException::class)
    fun textContentToJson(textContent: TextContent): JSONObject {
        return with(JsonBuilder()) {
            putString("title", textContent.title)
            putString("message", textContent.message)
            putString("summary", textContent.summary)
            build()
        }
    }

    @Throws(JSONException::class)
    fun actionListToJson(actionList: List<Action>): JSONArray {
        val jsonArray = JSONArray()
        actionList.forEach {
            when (it.actionType) {
                // The cast to NavigationAction is chosen by the action's actionType value.
                ActionType.NAVIGATION -> jsonArray.put(navigationActionToJson(it as NavigationAction))
            }
        }

        return jsonArray
    }

    @Throws(JSONException::class)
    fun navigationActionToJson(navigationAction: NavigationAction): JSONObject {
        return with(JsonBuilder()) {
            // Written in lowercase so that the uppercase lookup in actionFromJson round-trips.
            putString("actionType", navigationAction.actionType.toString().lowercase())
            putString(
                "navigationType",
                navigationStringFromNavigationType(navigationAction.navigationType)
            )
            putString("value", navigationAction.value)
            putJsonObject("kvPair", navigationAction.kvPair.mapToJson())
            build()
        }
    }

    @Throws(JSONException::class)
    fun mediaContentToJson(mediaContent: MediaContent): JSONObject {
        return with(JsonBuilder()) {
            putString("type", mediaContent.mediaType.toString().lowercase())
            putString("url", mediaContent.url)
            // The accessibility key is written only when accessibility data is present.
            mediaContent.accessibilityData?.let { putJsonObject("accessibility", it.accessibilityDataToJson()) }
            build()
        }
    }

    /**
     * This is the inverse of navigationTypeFromString, so the strings in both functions must stay
     * identical.
     */
    fun navigationStringFromNavigationType(navigationType: NavigationType): String {
        return when (navigationType) {
            NavigationType.DEEP_LINK -> "deepLink"
            NavigationType.RICH_LANDING -> "richLanding"
            NavigationType.SCREEN_NAME -> "screenName"
        }
    }

    fun navigationTypeFromString(navigationString: String): NavigationType {
        // The match is exact and case-sensitive: "DeepLink" or any other string throws
        // IllegalStateException.
        return when (navigationString) {
            "deepLink" -> NavigationType.DEEP_LINK
            "richLanding" -> NavigationType.RICH_LANDING
            "screenName" -> NavigationType.SCREEN_NAME
            else -> throw IllegalStateException("Unsupported Navigation type")
        }
    }
}
