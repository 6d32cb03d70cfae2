// Stand-in for the MoEngage core SDK's models (not served by any registry here): what a screen
// reader says for a piece of media.
package com.moengage.core.model

class AccessibilityData(val text: String?, val hint: String?)
