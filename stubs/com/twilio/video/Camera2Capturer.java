// Stand-in for Twilio's Video SDK (com.twilio.video): see Video.
package com.twilio.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import tvi.webrtc.CapturerObserver;
import tvi.webrtc.SurfaceTextureHelper;

/**
 * A capturer on one of the cameras that Android's camera service lists. Starting or switching to
 * a camera the service does not list reports onError; the listener runs on the main thread.
 */
public class Camera2Capturer implements VideoCapturer {
  public interface Listener {
    void onFirstFrameAvailable();

    void onCameraSwitched(String newCameraId);

    void onError(Camera2Capturer.Exception camera2CapturerException);
  }

  public static class Exception extends java.lang.Exception {
    public Exception(String message) {
      super(message);
    }
  }

  private final CameraManager cameraManager;
  private final Listener listener;
  private final Handler main = new Handler(Looper.getMainLooper());
  private volatile String cameraId;

  public Camera2Capturer(Context context, String cameraId, Listener listener) {
    this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    this.cameraId = cameraId;
    this.listener = listener;
  }

  /** Whether the camera service lists any camera. */
  public static boolean isSupported(Context context) {
    return listed((CameraManager) context.getSystemService(Context.CAMERA_SERVICE), null);
  }

  private static boolean listed(CameraManager cameraManager, String cameraId) {
    try {
      String[] ids = cameraManager.getCameraIdList();
      return cameraId == null ? ids.length > 0 : Arrays.asList(ids).contains(cameraId);
    } catch (CameraAccessException e) {
      return false;
    }
  }

  public String getCameraId() {
    return cameraId;
  }

  public void switchCamera(String newCameraId) {
    if (!listed(cameraManager, newCameraId)) {
      main.post(() -> listener.onError(new Exception("No camera " + newCameraId)));
      return;
    }
    cameraId = newCameraId;
    main.post(() -> listener.onCameraSwitched(newCameraId));
  }

  /**
   * The observer is dropped, so no frame ever reaches it, unlike Twilio's capturer, which feeds
   * camera frames to its observer; startCapture only posts onFirstFrameAvailable.
   */
  @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {}

  @Override public void startCapture(int width, int height, int framerate) {
    if (!listed(cameraManager, cameraId)) {
      main.post(() -> listener.onError(new Exception("No camera " + cameraId)));
      return;
    }
    main.post(listener::onFirstFrameAvailable);
  }

  @Override public void stopCapture() {}

  @Override public void dispose() {}

  @Override public boolean isScreencast() {
    return false;
  }
}
