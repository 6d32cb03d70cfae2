/*
 * Bundles the audio codec, video codec, encoding parameters and auto-subscription flag, with a
 * shared default of Opus, VP8, EncodingParameters(0, 0) and auto-subscription on.
 */
package com.belnevio.react.RNTwilioVideo.implement.service

import com.twilio.video.AudioCodec
import com.twilio.video.EncodingParameters
import com.twilio.video.OpusCodec
import com.twilio.video.VideoCodec
import com.twilio.video.Vp8Codec

class VideoPreferencesV2(
    val audioCodec: AudioCodec,
    val videoCodec: VideoCodec,
    val encodingParameters: EncodingParameters,
    val isAutoSubscription: Boolean
) {
    companion object {
        val default = VideoPreferencesV2(
            OpusCodec(), Vp8Codec(), EncodingParameters(0, 0), true
        )
    }
}
