/*
 * Wraps a provider so that invoking it, with no arguments, makes the owner bind that camera
 * provider.
 */
package net.talriria.face.iad.capture.internal

import androidx.camera.lifecycle.ProcessCameraProvider

internal class CameraProviderBinder(
    private val provider: ProcessCameraProvider,
    private val owner: CameraController2
) : () -> Unit {
    override fun invoke() {
        owner.bindCamera(provider)
    }
}
