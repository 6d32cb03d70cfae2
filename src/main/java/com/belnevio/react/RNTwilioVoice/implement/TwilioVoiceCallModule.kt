/*
 * Exposes TwilioVoiceCall to JavaScript as the native module named RNTwilioVoice. Each bridge
 * method passes its arguments and promise unchanged to the single TwilioVoiceCall this module
 * owns.
 */
package com.belnevio.react.RNTwilioVoice.implement

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class TwilioVoiceCallModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * One instance per module, so the token, active call and speaker flag persist across bridge
   * calls.
   */
  private val twilioVoiceCall = TwilioVoiceCall(reactContext)

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun initWithAccessToken(accessToken: String, promise: Promise) {
    twilioVoiceCall.initWithAccessToken(accessToken, promise)
  }

  @ReactMethod
  fun connect(params: ReadableMap, promise: Promise) {
    twilioVoiceCall.connect(params, promise)
  }

  @ReactMethod
  fun disconnect(promise: Promise) {
    twilioVoiceCall.disconnect(promise)
  }

  @ReactMethod
  fun setIsMuted(isMuted: Boolean) {
    twilioVoiceCall.setIsMuted(isMuted)
  }

  @ReactMethod
  fun setIsSpeakerPhoneActive(isSpeakerPhoneActive: Boolean) {
    twilioVoiceCall.setIsSpeakerPhoneActive(isSpeakerPhoneActive)
  }

  @ReactMethod
  fun getCallSid(promise: Promise) {
    twilioVoiceCall.getCallSid(promise)
  }

  /**
   * NAME is the key JavaScript uses to look up this module.
   */
  companion object {
    const val NAME = "RNTwilioVoice"
  }
}
