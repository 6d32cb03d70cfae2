/*
 * Cuts a YUV frame into nine 224x224 JPEG crops on a 3x3 grid (left, center or right column by
 * top, center or bottom row), each wrapped in a FaceCrop with its bytes, size, top-left offset and
 * grid position. An ImageProxy is first turned into a YuvImage by YuvImageConverter and encoded at
 * quality 100. Crop centers are computed first, then turned into Rects, then each Rect is
 * compressed on its own.
 */
package net.talriria.face.iad.capture.internal

import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import com.google.protobuf.kotlin.toByteString
import java.io.ByteArrayOutputStream

internal object GridCropper {
    private const val CROP_SIZE = 224

    fun encodeCrops(image: ImageProxy): ArrayList<FaceCrop> =
        encodeCrops(YuvImageConverter.toYuvImage(image), quality = 100)

    /**
     * The frame must be at least 224 pixels in each dimension for every crop to lie inside it.
     */
    fun encodeCrops(image: YuvImage, quality: Int = 100): ArrayList<FaceCrop> {
        val width = image.width
        val height = image.height
        val centerX = width / 2
        val centerY = height / 2
        // Edge centers sit 112 pixels from the border so edge crops touch it; for width 640,
        // rightX is 528 and that crop spans 416 to 640.
        val rightX = width - CROP_SIZE / 2
        val bottomY = height - CROP_SIZE / 2

        // Create a map of crops based on keys
        val candidates = mapOf(
            CropPosition.CENTER_TOP to Point2.newBuilder().setX(centerX).setY(CROP_SIZE / 2),
            CropPosition.CENTER_CENTER to Point2.newBuilder().setX(centerX).setY(centerY),
            CropPosition.CENTER_BOTTOM to Point2.newBuilder().setX(centerX).setY(bottomY),
            CropPosition.LEFT_TOP to Point2.newBuilder().setX(CROP_SIZE / 2).setY(CROP_SIZE / 2),
            CropPosition.LEFT_CENTER to Point2.newBuilder().setX(CROP_SIZE / 2).setY(centerY),
            CropPosition.LEFT_BOTTOM to Point2.newBuilder().setX(CROP_SIZE / 2).setY(bottomY),
            CropPosition.RIGHT_TOP to Point2.newBuilder().setX(rightX).setY(CROP_SIZE / 2),
            CropPosition.RIGHT_CENTER to Point2.newBuilder().setX(rightX).setY(centerY),
            CropPosition.RIGHT_BOTTOM to Point2.newBuilder().setX(rightX).setY(bottomY),
        ).mapValues { (_, value) ->
            val builtValue = value.build()
            // The center plus or minus 112 gives exactly 224 per side; for centerX 320 the rect
            // spans 208 to 432.
            Rect(
                /* left = */ builtValue.x - CROP_SIZE / 2,
                /* top = */ builtValue.y - CROP_SIZE / 2,
                /* right = */ builtValue.x + CROP_SIZE / 2,
                /* bottom = */ builtValue.y + CROP_SIZE / 2
            )
        }


        // mapOf keeps insertion order, so crops come out in the order listed above, center column
        // first.
        return candidates.map { (key, value) ->
            val buffer = ByteArrayOutputStream()
            // Each crop gets a fresh stream so JPEG bytes never mix between crops.
            image.compressToJpeg(value, quality, buffer)
            val bytes = buffer.toByteArray()
            FaceCrop.newBuilder()
                .setImage(bytes.toByteString())
                .setSize(ImageDimensions.newBuilder().setWidth(CROP_SIZE).setHeight(CROP_SIZE))
                .setOffset(Point2.newBuilder().setX(value.left).setY(value.top))
                .setPosition(key)
                .build()
        } as ArrayList<FaceCrop>
    }
}
