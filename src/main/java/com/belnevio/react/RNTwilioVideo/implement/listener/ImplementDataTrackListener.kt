/*
 * Handles messages from a remote Twilio data track. It parses each string message as JSON into an
 * OtpResponseModel and emits it as a REMOTE_DATA_TRACK_DID_RECEIVE_STRING event. A message that
 * fails to parse becomes a non-fatal ERR_VIDEO_ANDROID_003 error event instead.
 */
package com.belnevio.react.RNTwilioVideo.implement.listener

import com.belnevio.react.RNTwilioVideo.implement.EventType
import com.belnevio.react.RNTwilioVideo.implement.OtpResponseModel
import com.belnevio.react.RNTwilioVideo.implement.TwilioVideoView
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoError
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoErrorCode
import com.google.gson.Gson
import com.twilio.video.RemoteDataTrack
import java.nio.ByteBuffer
import java.text.MessageFormat

class ImplementDataTrackListener(private val videoView: TwilioVideoView): RemoteDataTrack.Listener {
    override fun onMessage(remoteDataTrack: RemoteDataTrack, messageBuffer: ByteBuffer) {

    }

    override fun onMessage(remoteDataTrack: RemoteDataTrack, message: String) {
        try {
            val otpResponse = Gson().fromJson(message, OtpResponseModel::class.java)
            videoView.triggerEvent(EventType.REMOTE_DATA_TRACK_DID_RECEIVE_STRING, otpResponse)
        } catch (error: Exception) {
            // For a message "abc", the final error text is "ERR_VIDEO_ANDROID_003:
            // failToParseOtpResponse->Failed to convert message abc to OtpResponse Model".
            val errorMessage = MessageFormat.format("Failed to convert message {0} to OtpResponse Model", message)
            videoView.handleError(
                TwilioVideoError(
                    false,
                    TwilioVideoErrorCode.ERR_VIDEO_ANDROID_003,
                    errorMessage
                )
            )
        }
    }

}
