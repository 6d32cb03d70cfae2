package com.moengage.plugin.base.inbox.internal.model

import com.moengage.inbox.core.model.InboxMessage
import com.moengage.plugin.base.internal.model.InstanceMeta

/**
 * An inbox message read from JS, with the SDK instance it is for.
 */
class MessageData(val instanceMeta: InstanceMeta, val inboxMessage: InboxMessage)
