package com.belnevio.daon.customUI.face.camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice

/**
 * The camera that the face capture screen opened through camera2, with its preview session, so
 * that JS can have it closed (RNDaon.enforceCameraClosure) when it leaves the screen.
 */
object Camera2Wrapper {
  @JvmStatic
  var cameraDevice: CameraDevice? = null

  @JvmStatic
  var captureSession: CameraCaptureSession? = null

  /** Closing the session stops its repeating preview request; then the camera is closed. */
  @JvmStatic
  fun stopPreviewAndFreeCamera() {
    captureSession?.close()
    captureSession = null
    cameraDevice?.close()
    cameraDevice = null
  }
}
