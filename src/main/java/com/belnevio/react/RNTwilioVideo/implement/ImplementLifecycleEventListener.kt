/*
 * Passes the host activity's resume, pause and destroy callbacks from React Native to one video
 * view's matching methods.
 */
package com.belnevio.react.RNTwilioVideo.implement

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
