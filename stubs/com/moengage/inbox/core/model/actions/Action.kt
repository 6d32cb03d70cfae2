// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): an action on a message.
package com.moengage.inbox.core.model.actions

import com.moengage.inbox.core.model.enums.ActionType

open class Action(val actionType: ActionType)
