/*
 * Callback through which services report a TwilioVoiceError instead of throwing.
 */
package com.belnevio.react.RNTwilioVoice.implement.error

interface TwilioVoiceErrorListener {
  fun didReceiveError(error: TwilioVoiceError)
}
