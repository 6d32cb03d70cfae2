/*
 * Fixed error codes, each paired with a short label that TwilioVideoError builds into its message
 * text.
 */
package com.belnevio.react.RNTwilioVideo.implement.error

enum class TwilioVideoErrorCode(val value: String) {
    ERR_VIDEO_ANDROID_001("audioDevice"),
    ERR_VIDEO_ANDROID_002("camera"),
    ERR_VIDEO_ANDROID_003("failToParseOtpResponse"),
    ERR_VIDEO_ANDROID_004("failToStartVideoCall"),
    ERR_VIDEO_ANDROID_005("interruptedException")
}
