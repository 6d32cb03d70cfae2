/*
 * Turns a TwilioVoiceError into its map form and sends it as a voiceServiceDidReceiveError event.
 */
package com.belnevio.react.RNTwilioVoice.implement.services

import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceError

class TwilioVoiceErrorService(private val eventManager: EventService) {
  fun handleError(error: TwilioVoiceError) {
    eventManager.sendEvent(EventType.VOICE_SERVICE_DID_RECEIVE_ERROR, error.toDictionary())
  }
}
