// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): where a navigation action goes.
package com.moengage.inbox.core.model.enums

enum class NavigationType { DEEP_LINK, RICH_LANDING, SCREEN_NAME }
