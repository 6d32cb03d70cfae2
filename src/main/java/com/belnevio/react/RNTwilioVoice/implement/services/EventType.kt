/*
 * Lists the event names sent to JavaScript.
 */
package com.belnevio.react.RNTwilioVoice.implement.services

enum class EventType(private val value: String) {
  PROXIMITY("proximity"),
  WIRED_HEADSET("wiredHeadset"),
  DEVICE_READY("deviceReady"),
  DEVICE_NOT_READY("deviceNotReady"),
  CONNECTION_DID_CONNECT("connectionDidConnect"),
  CONNECTION_DID_DISCONNECT("connectionDidDisconnect"),
  CONNECTION_DID_RECONNECTING("onReconnecting"),
  CONNECTION_DID_RECONNECTED("onReconnected"),
  VOICE_SERVICE_DID_RECEIVE_ERROR("voiceServiceDidReceiveError");

  /**
   * EventService emits toString as the event name, so CONNECTION_DID_RECONNECTING reaches
   * JavaScript as "onReconnecting", not as the constant's name.
   */
  override fun toString(): String {
    return value
  }
}
