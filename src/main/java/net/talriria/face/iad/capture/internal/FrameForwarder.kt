/*
 * Passes each camera ImageProxy unchanged to the wrapped FrameProcessor, adding no logic of its
 * own.
 */
package net.talriria.face.iad.capture.internal

import androidx.camera.core.ImageProxy
import net.talriria.android.idlive.face.camera.process.FrameProcessor

class FrameForwarder(private val processor: FrameProcessor) {
    fun forward(imageProxy: ImageProxy) {
        processor.process(imageProxy)
    }
}
