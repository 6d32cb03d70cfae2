// Stand-in for the MoEngage core SDK's top-level utilities (not served by any registry here).
package com.moengage.core.internal.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The date in ISO 8601, UTC, with milliseconds. */
fun Date.formatToIso8601(): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(this)
}
