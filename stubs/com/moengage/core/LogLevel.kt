// Stand-in for the MoEngage core SDK (not served by any registry here): the log levels its
// callers pass to Logger.log.
package com.moengage.core

object LogLevel {
    const val ERROR: Int = 1
    const val DEBUG: Int = 4
}
