/*
 * Reports to the owner when its camera is found closed, and answers whether the owner's camera
 * executor still accepts work.
 */
package net.talriria.face.iad.capture.internal

import androidx.camera.core.CameraState

internal class CameraStateCheck(private val owner: CameraController2) : () -> Boolean {
    override fun invoke(): Boolean {
        // Each link is a safe call, so with no camera or no state value yet, nothing is reported.
        owner.camera?.cameraInfo?.cameraState?.value?.type
            ?.let { lastState ->
                if (lastState == CameraState.Type.CLOSED) {
                    CallerLog.info(
                        message = "New camera state during closing camera is ${CameraState.Type.CLOSED}"
                    )
                    owner.cameraClosedCallback.onClosed()
                }
            }
        return !owner.cameraExecutor.isShutdown
    }
}
