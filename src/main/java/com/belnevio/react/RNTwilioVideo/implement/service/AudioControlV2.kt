/*
 * Wraps an AudioSwitch for call audio. initAudio creates and starts the switch and moves the
 * activity's volume keys to the voice-call stream. configureAudio activates or deactivates it, the
 * select methods pick an output device, and destroyAudio stops it and restores the volume stream.
 * Until initAudio runs, audioSwitch is null and every other method does nothing.
 */
package com.belnevio.react.RNTwilioVideo.implement.service

import android.app.Activity
import android.media.AudioManager
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoErrorListener
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch

class AudioControlV2(
    private val activity: Activity,
    private val videoErrorListener: TwilioVideoErrorListener?
) {

    private var audioSwitch: AudioSwitch? = null
    /**
     * Holds the activity's volume stream from before initAudio, so destroyAudio can put it back;
     * it stays 0 if destroyAudio runs first.
     */
    private var savedVolumeControlStream = 0

    fun initAudio() {
        audioSwitch = AudioSwitch(
            activity.applicationContext,
            false,
            AudioManager.OnAudioFocusChangeListener { }
        )
        activity.also {
            savedVolumeControlStream = it.volumeControlStream
            it.volumeControlStream = AudioManager.STREAM_VOICE_CALL
        }

        // The device-change callback is empty, so device lists are read on demand by the select
        // methods.
        audioSwitch?.start { devices, audioDevice -> }
    }

    fun destroyAudio() {
        audioSwitch?.stop()
        activity.also {
            it.volumeControlStream = savedVolumeControlStream
        }
    }

    fun configureAudio(enable: Boolean) {
        if (enable) {
            audioSwitch?.activate()
        } else {
            audioSwitch?.deactivate()
        }
    }

    fun selectSpeakerPhone() {
        val availableAudioDevices = audioSwitch?.availableAudioDevices
        // A null list (no initAudio yet) and an empty list both return early, before any device is
        // selected.
        if (availableAudioDevices.isNullOrEmpty()) return else {
            for (device in availableAudioDevices.orEmpty()) {
                if (device is AudioDevice.Speakerphone) {
                    audioSwitch?.selectDevice(device)
                    break
                }
            }
        }
    }

    fun selectDefaultAudioDevice() {
        val availableAudioDevices = audioSwitch?.availableAudioDevices
        if (availableAudioDevices.isNullOrEmpty()) return else {
            // Selects whichever device AudioSwitch lists first; no device type is preferred.
            audioSwitch?.selectDevice(availableAudioDevices.first())
        }
    }
}
