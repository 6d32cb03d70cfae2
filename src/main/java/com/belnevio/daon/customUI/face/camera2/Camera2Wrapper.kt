package com.belnevio.daon.customUI.face.camera2

import com.qualevik.sdk.authenticator.CaptureActivity
import com.qualevik.sdk.faceauthenticator.controller.FaceControllerProtocol

/**
 * The camera that the shown face capture screen opened (through its face controller), so that JS
 * can have it closed (RNDaon.enforceCameraClosure) when it leaves the screen.
 */
object Camera2Wrapper {
  /** The controller stops the preview and the capture, then closes the camera. */
  @JvmStatic
  fun stopPreviewAndFreeCamera() {
    (CaptureActivity.getController() as? FaceControllerProtocol)?.stopFaceCapture()
  }
}
