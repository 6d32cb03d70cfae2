// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): kinds of action.
package com.moengage.inbox.core.model.enums

enum class ActionType { NAVIGATION }
