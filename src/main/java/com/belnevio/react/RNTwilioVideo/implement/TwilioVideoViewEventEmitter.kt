/*
 * React Native module named TwilioVideoEventEmitter whose constructor stores itself in a companion
 * property, so views can emit without holding a reference. If several instances are built, the
 * last one wins. emit sends the EventType's string form and the map to JavaScript through the
 * device event emitter.
 */
package com.belnevio.react.RNTwilioVideo.implement

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class TwilioVideoViewEventEmitter(private val reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val NAME = "TwilioVideoEventEmitter"
        lateinit var emitter:TwilioVideoViewEventEmitter
    }

    init {
        emitter = this
    }

    override fun getName(): String {
        return NAME
    }

    fun emit(eventName: EventType, data: ReadableMap?) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName.toString(), data)
    }
}
