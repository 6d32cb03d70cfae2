// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): one inbox message.
package com.moengage.inbox.core.model

import com.moengage.inbox.core.model.actions.Action
import org.json.JSONObject
import java.util.Date

class InboxMessage(
    val id: Long,
    val campaignId: String,
    val textContent: TextContent,
    val action: List<Action>,
    val isClicked: Boolean,
    val tag: String,
    val receivedTime: String,
    val expiry: String,
    val mediaContent: MediaContent?,
    val payload: JSONObject,
    val groupKey: String?,
    val notificationId: String?,
    val sentTime: Date?
)
