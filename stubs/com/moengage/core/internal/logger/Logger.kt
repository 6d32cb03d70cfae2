// Stand-in for the MoEngage core SDK's logger (not served by any registry here): writes to
// android.util.Log under its tag; print writes under the core's own tag.
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

class Logger(private val tag: String) {

    fun log(logLevel: Int = LogLevel.DEBUG, throwable: Throwable? = null, message: () -> String) {
        val priority = if (logLevel == LogLevel.ERROR) Log.ERROR else Log.DEBUG
        val text = if (throwable == null) message() else message() + "\n" + Log.getStackTraceString(throwable)
        Log.println(priority, tag, text)
    }

    companion object {
        private val core = Logger("MoEngage")

        fun print(logLevel: Int = LogLevel.DEBUG, throwable: Throwable? = null, message: () -> String) =
            core.log(logLevel, throwable, message)
    }
}
