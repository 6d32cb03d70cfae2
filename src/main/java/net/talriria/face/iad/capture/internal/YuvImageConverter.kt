package net.talriria.face.iad.capture.internal

import android.graphics.ImageFormat
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.math.min

// Converts a YUV_420_888 camera image into an NV21 YuvImage.
internal object YuvImageConverter {
    fun toYuvImage(image: ImageProxy): YuvImage {
        require(image.format == ImageFormat.YUV_420_888) { "Incorrect image format of the " +
            "input image proxy: ${image.format}" }

        val yPlane = image.planes[0]
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]
        val yBuffer = yPlane.buffer
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer

        // The cast to Buffer avoids the covariant ByteBuffer.rewind overload, which older Java
        // runtimes lack.
        val rewind = { buffer: ByteBuffer -> (buffer as Buffer).rewind() }
        rewind(yBuffer)
        rewind(uBuffer)
        rewind(vBuffer)

        // This size includes any row padding, so the output can be larger than width*height*3/2.
        // For example, 640x480 with no padding gives 307200 + 153600 = 460800 bytes.
        val ySize = yBuffer.remaining()

        var position = 0
        val nv21 = ByteArray(ySize + image.width * image.height / 2).also { nv21 ->
            // The luminance plane requires padding on both x and y so we must loop to pull from the
            // buffer
            // without destroying data that shouldn't be there
            for (row in 0 until image.height) {
                // Copies only the visible width. Advancing by rowStride from the row start skips
                // the padding, and the clamp to ySize keeps a short last row in bounds.
                yBuffer[nv21, position, image.width]
                position += image.width
                (yBuffer as Buffer).position(min(ySize, yBuffer.position() - image.width + yPlane.rowStride))
            }

            // NV21 chroma is subsampled 2x2, so both counts are halved. For example, 640x480 gives
            // 240 rows of 320 V/U pairs.
            val chromaRowCount = image.height / 2
            val colRowCount = image.width / 2
            // Interleave the v and u frames, filling up the rest of the buffer
            val vBufferArray = ByteArray(vPlane.rowStride)
            val uBufferArray = ByteArray(uPlane.rowStride)
            for (row in 0 until chromaRowCount) {
                // The last chroma row can be shorter than rowStride, so reads are limited to what
                // remains.
                vBuffer.get(vBufferArray, 0, min(vPlane.rowStride, vBuffer.remaining()))
                uBuffer.get(uBufferArray, 0, min(uPlane.rowStride, uBuffer.remaining()))

                var vIndex = 0
                var uIndex = 0
                for (col in 0 until colRowCount) {
                    // V comes before U, as NV21 requires. pixelStride skips the bytes between
                    // samples.
                    nv21[position++] = vBufferArray[vIndex]
                    nv21[position++] = uBufferArray[uIndex]
                    vIndex += vPlane.pixelStride
                    uIndex += uPlane.pixelStride
                }
            }
        }

        return YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
    }
}
