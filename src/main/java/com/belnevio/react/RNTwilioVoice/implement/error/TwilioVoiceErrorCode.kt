package com.belnevio.react.RNTwilioVoice.implement.error

/**
 * Errors report the constant name; value holds a short readable label.
 */
enum class TwilioVoiceErrorCode(val value: String) {
  ERR_VOICE_ANDROID_001("accessTokenError"), // Some failure when trying to get access token.
  ERR_VOICE_ANDROID_002("startWiredHeadsetFail"), // Get or Register wired headset fail.
  ERR_VOICE_ANDROID_003("stopWiredHeadsetFail"), // Get or Unregister wired headset fail.
  ERR_VOICE_ANDROID_004("proximityError"), // Get or Release proximity screen locker.
}
