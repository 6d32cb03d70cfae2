// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): a message's media.
package com.moengage.inbox.core.model

import com.moengage.core.model.AccessibilityData
import com.moengage.inbox.core.model.enums.MediaType

class MediaContent(val mediaType: MediaType, val url: String, val accessibilityData: AccessibilityData?)
