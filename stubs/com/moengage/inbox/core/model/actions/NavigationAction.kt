// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): an action that opens a deep
// link, a rich landing page or a screen.
package com.moengage.inbox.core.model.actions

import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.NavigationType

class NavigationAction(
    actionType: ActionType,
    val navigationType: NavigationType,
    val value: String,
    val kvPair: Map<String, Any>
) : Action(actionType)
