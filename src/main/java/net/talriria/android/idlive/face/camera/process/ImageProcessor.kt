package net.talriria.android.idlive.face.camera.process

import android.util.Size

/**
 * Receives the captured photo: encoded bytes, their size, android.graphics.ImageFormat and rotation.
 */
interface ImageProcessor {
    fun process(image: ByteArray, size: Size, format: Int, rotationAngle: Int)
}
