package net.talriria.android.idlive.face.camera.process

import androidx.camera.core.ImageProxy

/**
 * Receives each analysed camera frame before it is closed.
 */
interface FrameProcessor {
    fun process(imageProxy: ImageProxy)
}
