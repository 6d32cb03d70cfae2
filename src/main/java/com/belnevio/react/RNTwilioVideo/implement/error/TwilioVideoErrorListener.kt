/*
 * Callback contract for receiving TwilioVideoError values; ImplementTwilioVideoErrorListener
 * passes them on to the view.
 */
package com.belnevio.react.RNTwilioVideo.implement.error

interface TwilioVideoErrorListener {
    fun didReceiveError(error: TwilioVideoError)
}
