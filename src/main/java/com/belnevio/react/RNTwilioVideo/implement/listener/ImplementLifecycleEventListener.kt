/*
 * Maps React host lifecycle callbacks directly onto the view's resume, pause and destroy, so that
 * once this listener is registered the view's video service follows the host activity.
 */
package com.belnevio.react.RNTwilioVideo.implement.listener

import com.belnevio.react.RNTwilioVideo.implement.TwilioVideoView
import com.facebook.react.bridge.LifecycleEventListener

class ImplementLifecycleEventListener(private val videoView: TwilioVideoView) : LifecycleEventListener {
    override fun onHostResume() {
        videoView.doResume()
    }

    override fun onHostPause() {
        videoView.doPause()
    }

    override fun onHostDestroy() {
        videoView.doDestroy()
    }
}
