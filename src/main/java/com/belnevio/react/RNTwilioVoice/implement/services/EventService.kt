/*
 * Sends named events, each with an optional map, to JavaScript through the device event emitter.
 */
package com.belnevio.react.RNTwilioVoice.implement.services

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class EventService(private val reactContext: ReactApplicationContext) {

  fun sendEvent(eventType: EventType, params: WritableMap?) {
    // Without an active React instance the event is dropped silently, not queued.
    if (reactContext.hasActiveCatalystInstance()) {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(
          eventType.toString(),
          params
        )
    }
  }
}
