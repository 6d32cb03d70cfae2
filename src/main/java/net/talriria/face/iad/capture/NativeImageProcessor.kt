/*
 * Exposes convertToRgb from the FaceIad native library, which the companion initializer loads
 * before the class is first used.
 */
package net.talriria.face.iad.capture

import android.graphics.Bitmap

internal class NativeImageProcessor {
    companion object {
        init {
            System.loadLibrary("FaceIad")
        }
    }
    external fun convertToRgb(bitmap: Bitmap, rgbBuffer: ByteArray): ByteArray
}
