/*
 * Groups the string constants used as event payload keys and as the prefix of promise rejection
 * codes.
 */
package com.belnevio.react.RNTwilioVoice.implement

class Constants {

  companion object {
    const val PARAM_CALL_TO_KEY = "to"
    const val PARAM_CALL_FROM_KEY = "from"
    const val PARAM_ERROR_KEY = "error"
    const val PARAM_CALL_SID_KEY = "call_sid"
    const val PARAM_CALL_STATE_KEY = "call_state"
    const val TAG = "RNTwilioVoice"
  }
}
