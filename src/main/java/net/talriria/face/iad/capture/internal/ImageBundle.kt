/*
 * Pairs a frame's YUV image with its JPEG, plus an optional bitmap and PNG bytes.
 */
package net.talriria.face.iad.capture.internal

import android.graphics.Bitmap
import android.graphics.YuvImage

internal data class ImageBundle(val nv21: YuvImage?, val jpeg: CapturedJpeg, val bitmap: Bitmap? = null, val emptyPng: ByteArray? = null)
