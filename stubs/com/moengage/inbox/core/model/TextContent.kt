// Stand-in for the MoEngage inbox-core SDK (not served by any registry here): a message's text.
package com.moengage.inbox.core.model

class TextContent(val title: String, val message: String, val summary: String)
