/*
 * Holds an OTP check result: whether it was verified, and the code if one is present.
 */
package com.belnevio.react.RNTwilioVideo.implement

class OtpResponseModel {
    var isVerified: Boolean = false
    var otpCode :String? = null
}
