/*
 * Wraps an error code, a fatal flag and message text so they can be handed to JavaScript as a map.
 */
package com.belnevio.react.RNTwilioVoice.implement.error

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

class TwilioVoiceError constructor(
  private val isFatal: Boolean,
  private val errorCode: TwilioVoiceErrorCode,
  message: String
) {

  /**
   * With ERR_VOICE_ANDROID_004 this reads "ERR_VOICE_ANDROID_004: ERR_VOICE_ANDROID_004->text",
   * because the enum prints its name.
   */
  private val message = "${errorCode.name}: $errorCode->$message"

  fun toDictionary(): WritableMap {
    return Arguments.createMap().apply {
      putBoolean("isFatal", isFatal)
      putString("errorCode", errorCode.name)
      putString("message", message)
    }
  }
}
