/*
 * Reacts to Twilio call lifecycle callbacks by updating the shared TwilioVoiceCall state and
 * sending matching events to JavaScript through its EventService. On connect it turns on the
 * speakerphone setting and the proximity sensor, then records the call as active. On a failed
 * connect or a disconnect, stopCall tears that down before the event is sent. Reconnect callbacks
 * only forward events and leave audio and active-call state alone.
 */
package com.belnevio.react.RNTwilioVoice.implement.listener

import com.belnevio.react.RNTwilioVoice.implement.TwilioVoiceCall
import com.belnevio.react.RNTwilioVoice.implement.services.EventService
import com.belnevio.react.RNTwilioVoice.implement.services.EventType
import com.belnevio.react.RNTwilioVoice.implement.services.ProximityService
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.twilio.voice.Call
import com.twilio.voice.CallException

class ImplementCallListener(private val twilioVoice: TwilioVoiceCall) : Call.Listener {

  private var callAccepted = false

  private var eventService: EventService = twilioVoice.eventService

  /**
   * Each listener owns its own ProximityService, so the sensor started in onConnected is the same
   * one stopped in stopCall.
   */
  private var proximityService: ProximityService =
    ProximityService(
      twilioVoice.reactContext,
      eventService,
      twilioVoice.voiceErrorListener
    )

  private fun createEventParamsFromCall(call: Call): WritableMap {
    return Arguments.createMap().apply {
      putString("call_sid", call.sid)
      putString("call_state", call.state.name)
      putString("from", call.from)
      putString("to", call.to)
    }
  }

  private fun stopCall(call: Call) {
    twilioVoice.deactivateAudioSwitchService()
    proximityService.stopProximitySensor()
    callAccepted = false
    twilioVoice.isSpeakerPhoneActive = false
    resetActiveCall(call)
  }

  /**
   * A call with no sid never matches, so it cannot clear the active call, and a different sid
   * leaves another active call in place.
   */
  private fun shouldResetActiveCall(call: Call): Boolean {
    val sid = call.sid
    val activeSid = twilioVoice.activeCall?.sid

    return sid != null && activeSid == sid
  }

  private fun resetActiveCall(call: Call) {
    if (shouldResetActiveCall(call)) {
      twilioVoice.activeCall = null
    }
  }

  override fun onConnected(call: Call) {
    twilioVoice.setSpeakerPhone()
    proximityService.startProximitySensor()
    val params = createEventParamsFromCall(call)
    // Stored only after speaker and sensor setup; a later disconnect of this same call clears it
    // through resetActiveCall.
    twilioVoice.activeCall = call
    eventService.sendEvent(EventType.CONNECTION_DID_CONNECT, params)
  }

  override fun onConnectFailure(call: Call, error: CallException) {
    stopCall(call)
    val params = createEventParamsFromCall(call)
    params.putString("error", error.message)
    eventService.sendEvent(EventType.CONNECTION_DID_DISCONNECT, params)
  }

  override fun onDisconnected(call: Call, error: CallException?) {
    stopCall(call)
    val params = createEventParamsFromCall(call)

    // A normal hangup reports no exception, so the event then carries no error key.
    if (error != null) {
      params.putString("error", error.message)
    }
    eventService.sendEvent(EventType.CONNECTION_DID_DISCONNECT, params)
  }

  override fun onRinging(call: Call) {
  }

  override fun onReconnecting(call: Call, error: CallException) {
    val params = createEventParamsFromCall(call)
    params.putString("error", error.message)
    eventService.sendEvent(EventType.CONNECTION_DID_RECONNECTING, params)
  }

  override fun onReconnected(call: Call) {
    val params = createEventParamsFromCall(call)
    eventService.sendEvent(EventType.CONNECTION_DID_RECONNECTED, params)
  }
}
