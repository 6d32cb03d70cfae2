// Stand-in for the WebRTC part of Twilio's Video SDK (tvi.webrtc): see com.twilio.video.Video.
package tvi.webrtc;

import android.hardware.Camera;

/** The cameras of the old camera API, named by their index, and which way each faces. */
public class Camera1Enumerator {
  public String[] getDeviceNames() {
    String[] names = new String[Camera.getNumberOfCameras()];
    for (int i = 0; i < names.length; i++) names[i] = String.valueOf(i);
    return names;
  }

  public boolean isFrontFacing(String deviceName) {
    return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  public boolean isBackFacing(String deviceName) {
    return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  private static int facing(String deviceName) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(Integer.parseInt(deviceName), info);
    return info.facing;
  }
}
