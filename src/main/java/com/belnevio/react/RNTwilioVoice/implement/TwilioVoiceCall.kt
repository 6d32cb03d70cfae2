/*
 * Drives a single outgoing voice call for the React Native bridge, and initWithAccessToken must
 * succeed before connect because connect refuses to dial until a token is stored.
 * initWithAccessToken registers a lifecycle listener once and creates the audio switch service
 * when an activity is present. It then checks the token and microphone permission and emits
 * DEVICE_READY. connect flattens the JavaScript parameter map into string parameters and keeps the
 * returned Call in activeCall, which mute, call SID and disconnect then act on. Speaker routing is
 * stored as a flag and applied through the audio switch service.
 */
package com.belnevio.react.RNTwilioVoice.implement

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager

import androidx.core.content.ContextCompat

import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceError
import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceErrorCode
import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceErrorListener
import com.belnevio.react.RNTwilioVoice.implement.listener.ImplementCallListener
import com.belnevio.react.RNTwilioVoice.implement.listener.ImplementLifecycleEventListener
import com.belnevio.react.RNTwilioVoice.implement.listener.ImplementTwilioVoiceErrorListener
import com.belnevio.react.RNTwilioVoice.implement.services.AudioSwitchServiceV2
import com.belnevio.react.RNTwilioVoice.implement.services.EventService
import com.belnevio.react.RNTwilioVoice.implement.services.EventType
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import com.facebook.react.bridge.ReadableType
import com.twilio.voice.Call
import com.twilio.voice.ConnectOptions
import com.twilio.voice.Voice

class TwilioVoiceCall(val reactContext: ReactApplicationContext) {
  val eventService: EventService = EventService(reactContext)
  /**
   * Built around the same eventService instance that this class uses for its own events.
   */
  val voiceErrorListener: TwilioVoiceErrorListener =
    ImplementTwilioVoiceErrorListener(eventService)

  /**
   * Guards initTwilioVoice so the lifecycle listener is added and the AudioManager fetched only on
   * the first successful pass.
   */
  private var isInited = false

  /**
   * Rebuilt on every connect and cleared first, so keys from an earlier call's parameters are not
   * sent again.
   */
  private val twiMLParams = mutableMapOf<String, String>()
  private var accessToken: String? = null

  /*
   * A Call represents a connection between the client and Twilio
   */
  var activeCall: Call? = null

  /*
   * AudioManager
   */
  private var audioManager: AudioManager? = null

  /**
   * Only a preference until setSpeakerPhone runs; disconnect resets it to false.
   */
  var isSpeakerPhoneActive = false

  /*
   * AudioSwitch
   */
  private var audioSwitchService: AudioSwitchServiceV2? = null

  private fun initTwilioVoice() {
    if (isInited) {
      return
    }

    reactContext.addLifecycleEventListener(ImplementLifecycleEventListener(this))
    audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    isInited = true
  }

  fun initWithAccessToken(accessToken: String, promise: Promise) {
    initTwilioVoice()

    // If no activity is attached yet the service stays null and a later initWithAccessToken tries
    // again; until then speaker routing calls do nothing.
    if (audioSwitchService == null) {
      val currentActivity = reactContext.currentActivity
      audioSwitchService =
        if (currentActivity != null) AudioSwitchServiceV2(reactContext, currentActivity) else null
      audioSwitchService?.activate()
    }

    // Token and permission failures resolve the promise with false instead of rejecting, and leave
    // any previously stored token in place.
    if (accessToken.isEmpty()) {
      sendError(TwilioVoiceError(false, TwilioVoiceErrorCode.ERR_VOICE_ANDROID_001, "Invalid access token"))
      promise.resolve(false)
      return
    }

    if (!checkPermissionForMicrophone()) {
      sendError(TwilioVoiceError(false, TwilioVoiceErrorCode.ERR_VOICE_ANDROID_001, "Can't init without microphone permission"))
      promise.resolve(false)
      return
    }

    // Stored only after both checks pass, so connect treats a non-null token as proof that
    // initialisation succeeded.
    this.accessToken = accessToken
    eventService.sendEvent(EventType.DEVICE_READY, null)
    promise.resolve(true)
  }

  fun connect(params: ReadableMap, promise: Promise) {
    val callParams = Arguments.createMap()

    if (accessToken == null) {
      callParams.putString(Constants.PARAM_ERROR_KEY, "Invalid access token")
      eventService.sendEvent(EventType.DEVICE_NOT_READY, callParams)
      promise.resolve(false)
      return
    }

    // The key check is case-sensitive, so a map holding only "to" fails here and is reported as a
    // disconnect event.
    if (!params.hasKey("To")) {
      callParams.putString(Constants.PARAM_ERROR_KEY, "Invalid To parameter")
      eventService.sendEvent(EventType.CONNECTION_DID_DISCONNECT, callParams)
      promise.resolve(false)
      return
    }

    twiMLParams.clear()
    val iterator: ReadableMapKeySetIterator = params.keySetIterator()
    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      // Each value becomes a string because the parameters map is string-to-string. Numbers are
      // read as doubles, so a JavaScript 5 is sent as "5.0", and null becomes an empty string.
      when (params.getType(key)) {
        ReadableType.Null -> {
          twiMLParams[key] = ""
        }
        ReadableType.Boolean -> {
          twiMLParams[key] = params.getBoolean(key).toString()
        }
        ReadableType.Number -> {
          twiMLParams[key] = params.getDouble(key).toString()
        }
        ReadableType.String -> {
          twiMLParams[key] = params.getString(key) ?: ""
        }
        ReadableType.Map -> {
          twiMLParams[key] = params.getMap(key).toString()
        }
        ReadableType.Array -> {
          twiMLParams[key] = params.getArray(key).toString()
        }
      }
    }

    // Copied into a local val so the null check smart-casts, which a mutable property does not
    // allow.
    val token = accessToken
    if (token != null) {
      val connectOptions = ConnectOptions.Builder(token)
        .params(twiMLParams)
        .build()

      activeCall = Voice.connect(reactContext, connectOptions, ImplementCallListener(this))
    }

    promise.resolve(true)
  }

  fun disconnect(promise: Promise) {
    disconnect()
    promise.resolve(true)
  }

  fun setIsMuted(isMuted: Boolean) {
    activeCall?.mute(isMuted)
  }

  fun setIsSpeakerPhoneActive(isSpeakerPhoneActive: Boolean) {
    this.isSpeakerPhoneActive = isSpeakerPhoneActive
    setSpeakerPhone()
  }

  fun getCallSid(promise: Promise) {
    // Rejects with the code "RNTwilioVoice.getCallSid" when there is no call; a call whose SID is
    // null resolves an empty string.
    if (activeCall == null) {
      promise.reject(String.format("%s.getCallSid", Constants.TAG), "No active call")
      return
    }

    val callSID = activeCall?.sid ?: ""
    promise.resolve(callSID)
  }


  /**
   * Clears activeCall so later mute or SID requests see no call. It resets the speaker flag for
   * the next call without rerouting audio now.
   */
  fun disconnect() {
    activeCall?.disconnect()
    activeCall = null
    isSpeakerPhoneActive = false
  }

  /**
   * Does nothing when no audio switch service exists, as when initWithAccessToken ran without a
   * current activity.
   */
  fun setSpeakerPhone() {
    if (isSpeakerPhoneActive) {
      audioSwitchService?.selectSpeakerPhone()
    } else {
      audioSwitchService?.selectDefaultAudioDevice()
    }
  }

  private fun checkPermissionForMicrophone(): Boolean {
    val resultMic =
      ContextCompat.checkSelfPermission(reactContext, Manifest.permission.RECORD_AUDIO)
    return resultMic == PackageManager.PERMISSION_GRANTED
  }

  /**
   * Nulling the reference lets a later initWithAccessToken create and activate a fresh service.
   */
  fun deactivateAudioSwitchService() {
    audioSwitchService?.deactivate()
    audioSwitchService = null
  }

  private fun sendError(error: TwilioVoiceError) {
    voiceErrorListener.didReceiveError(error)
  }
}
