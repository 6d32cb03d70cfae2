// Stand-in for the WebRTC part of Twilio's Video SDK (tvi.webrtc): see com.twilio.video.Video.
package tvi.webrtc;

import android.content.Context;

/** A source of video frames. */
public interface VideoCapturer {
  void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

  void startCapture(int width, int height, int framerate);

  void stopCapture() throws InterruptedException;

  void dispose();

  boolean isScreencast();
}
