// Stand-in for the WebRTC part of Twilio's Video SDK (tvi.webrtc): see com.twilio.video.Video.
package tvi.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** The cameras that Android's camera service lists, and which way each faces. */
public class Camera2Enumerator {
  private final CameraManager cameraManager;

  /**
   * Unlike WebRTC's Camera2Enumerator, this stub has no createCapturer or format listing; it only
   * names the cameras and which way each faces.
   */
  public Camera2Enumerator(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  public String[] getDeviceNames() {
    try {
      return cameraManager.getCameraIdList();
    } catch (CameraAccessException e) {
      return new String[0];
    }
  }

  public boolean isFrontFacing(String deviceName) {
    return facing(deviceName) == CameraCharacteristics.LENS_FACING_FRONT;
  }

  public boolean isBackFacing(String deviceName) {
    return facing(deviceName) == CameraCharacteristics.LENS_FACING_BACK;
  }

  private int facing(String deviceName) {
    try {
      Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
      return facing == null ? -1 : facing;
    } catch (CameraAccessException | IllegalArgumentException e) {
      return -1;
    }
  }
}
