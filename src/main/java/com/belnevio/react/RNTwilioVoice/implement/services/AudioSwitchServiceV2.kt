/*
 * Wraps AudioSwitch to route call audio, and points the activity's volume keys at the call stream
 * while active, restoring them on deactivate.
 */
package com.belnevio.react.RNTwilioVoice.implement.services

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import com.twilio.audioswitch.AudioSwitch

class AudioSwitchServiceV2(context: Context, private val activity: Activity) {

  companion object {
    private const val SPEAKER_PHONE = "Speakerphone"
  }

  private val audioSwitch = AudioSwitch(context)
  /**
   * Captured at construction, so deactivate restores the stream that was in use when this object
   * was made.
   */
  private val savedVolumeControlStream = activity.volumeControlStream

  init {
    audioSwitch.start { _, _ -> }
  }

  fun activate() {
    activity.volumeControlStream = AudioManager.STREAM_VOICE_CALL
    audioSwitch.activate()
  }

  fun deactivate() {
    audioSwitch.deactivate()
    audioSwitch.stop()
    activity.volumeControlStream = savedVolumeControlStream
  }

  fun selectSpeakerPhone() {
    // Matching is by the device's display name; if no device is named Speakerphone, the current
    // selection stays as it is.
    for (audioDevice in audioSwitch.availableAudioDevices) {
      if (audioDevice.name == SPEAKER_PHONE) {
        audioSwitch.selectDevice(audioDevice)
        break
      }
    }
  }

  fun selectDefaultAudioDevice() {
    val availableDevices = audioSwitch.availableAudioDevices
    if (availableDevices.isEmpty()) return

    audioSwitch.selectDevice(availableDevices.first())
  }
}
