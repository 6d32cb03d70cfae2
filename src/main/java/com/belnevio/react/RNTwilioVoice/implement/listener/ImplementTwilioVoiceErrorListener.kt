/*
 * Adapts the error listener interface to TwilioVoiceErrorService, so any error a service reports
 * is sent to JavaScript as a voiceServiceDidReceiveError event.
 */
package com.belnevio.react.RNTwilioVoice.implement.listener

import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceError
import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceErrorListener
import com.belnevio.react.RNTwilioVoice.implement.services.EventService
import com.belnevio.react.RNTwilioVoice.implement.services.TwilioVoiceErrorService

class ImplementTwilioVoiceErrorListener constructor(eventManager: EventService) :
  TwilioVoiceErrorListener {
  /**
   * Built from the EventService passed in, so errors go out on the same event channel as call
   * events.
   */
  private val errorService: TwilioVoiceErrorService = TwilioVoiceErrorService(eventManager)

  override fun didReceiveError(error: TwilioVoiceError) {
    errorService.handleError(error)
  }
}
