// Stand-in for the MoEngage core SDK's notifier (not served by any registry here): what every
// notification carries; this core calls observers on its caller's thread (shouldHandleAsync false).
package com.moengage.core.internal.notifier

open class BaseData(val shouldHandleAsync: Boolean = false)
