/*
 * Turns the end of a profiling run into a React Native promise result, resolving a map with the
 * status name, its description and the session ID.
 */
package com.belnevio.threatmetrix

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.tortazo.threatmetrix.TMXEndNotifier
import com.tortazo.threatmetrix.TMXProfilingHandle

class CompletionNotifier(private val promise: Promise) : TMXEndNotifier {
  override fun complete(result: TMXProfilingHandle.Result) {
    val data: WritableMap = Arguments.createMap()
    data.putString("status", result.status.toString())
    data.putString("description", result.status.desc)
    data.putString("sessionID", result.getSessionID())
    promise.resolve(data)
  }
}
