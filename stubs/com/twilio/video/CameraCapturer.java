// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.content.Context;
import tvi.webrtc.CapturerObserver;
import tvi.webrtc.SurfaceTextureHelper;

/** A capturer on the old camera API, on the camera with the given index. */
public class CameraCapturer implements VideoCapturer {
  private volatile String cameraId;

  public CameraCapturer(Context context, String cameraId) {
    this.cameraId = cameraId;
  }

  public String getCameraId() {
    return cameraId;
  }

  public void switchCamera(String newCameraId) {
    cameraId = newCameraId;
  }

  @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {}

  @Override public void startCapture(int width, int height, int framerate) {}

  @Override public void stopCapture() {}

  @Override public void dispose() {}

  @Override public boolean isScreencast() {
    return false;
  }
}
