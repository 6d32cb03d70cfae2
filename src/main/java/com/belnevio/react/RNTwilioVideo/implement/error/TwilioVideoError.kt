/*
 * Error record whose message puts the code's name and label before the caller's text.
 */
package com.belnevio.react.RNTwilioVideo.implement.error

class TwilioVideoError(val isFatal: Boolean, val errorCode: TwilioVideoErrorCode, message: String) {
    val message = "${errorCode.name}: ${errorCode.value}->${message}"
}
