// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.content.Context;
import tvi.webrtc.CapturerObserver;
import tvi.webrtc.SurfaceTextureHelper;

/** The camera's video: creating it starts its capturer, releasing it stops the capture. */
public class LocalVideoTrack extends VideoTrack {
  private final tvi.webrtc.VideoCapturer videoCapturer;
  private boolean enabled;
  private boolean released;

  private LocalVideoTrack(boolean enabled, tvi.webrtc.VideoCapturer videoCapturer) {
    this.enabled = enabled;
    this.videoCapturer = videoCapturer;
  }

  public static LocalVideoTrack create(Context context, boolean enabled, tvi.webrtc.VideoCapturer videoCapturer, String name) {
    // The capturer's frames go to an empty observer and are dropped, whereas Twilio's track passes
    // them to its sinks.
    videoCapturer.initialize(new SurfaceTextureHelper(), context, new CapturerObserver() {});
    videoCapturer.startCapture(640, 480, 30);
    return new LocalVideoTrack(enabled, videoCapturer);
  }

  public tvi.webrtc.VideoCapturer getVideoCapturer() {
    return videoCapturer;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void enable(boolean enabled) {
    if (!released) this.enabled = enabled;
  }

  public boolean isReleased() {
    return released;
  }

  public void release() {
    if (released) return;
    released = true;
    enabled = false;
    sinks.clear();
    try {
      videoCapturer.stopCapture();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
