/*
 * Adapter that passes errors reported through TwilioVideoErrorListener to the view's handleError.
 * The view then emits them as VIDEO_SERVICE_DID_RECEIVE_ERROR events to both JavaScript emitters.
 */
package com.belnevio.react.RNTwilioVideo.implement.listener

import com.belnevio.react.RNTwilioVideo.implement.TwilioVideoView
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoError
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoErrorListener

class ImplementTwilioVideoErrorListener(private val videoView: TwilioVideoView): TwilioVideoErrorListener {
    override fun didReceiveError(error: TwilioVideoError) {
        videoView.handleError(error)
    }
}
