/*
 * Ties the call to the React host lifecycle: resuming points the hardware volume keys at the call
 * stream, and destroying ends the call and releases audio routing.
 */
package com.belnevio.react.RNTwilioVoice.implement.listener

import android.app.Activity
import android.media.AudioManager
import com.belnevio.react.RNTwilioVoice.implement.TwilioVoiceCall
import com.facebook.react.bridge.LifecycleEventListener

class ImplementLifecycleEventListener(private var twilioVoiceCall: TwilioVoiceCall) :
  LifecycleEventListener {

  override fun onHostResume() {
    // With no current activity, nothing is changed.
    val mActivity: Activity? = twilioVoiceCall.reactContext.currentActivity
    mActivity?.volumeControlStream = AudioManager.STREAM_VOICE_CALL
  }

  override fun onHostPause() {
  }

  override fun onHostDestroy() {
    twilioVoiceCall.disconnect()
    twilioVoiceCall.deactivateAudioSwitchService()
  }
}
