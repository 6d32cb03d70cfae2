package net.talriria.android.idlive.face.camera.images

import android.util.Size
import androidx.camera.core.ImageInfo

/**
 * A JPEG-encoded camera frame handed to the face detector; timestamp in ms.
 */
class Jpeg(val content: ByteArray, val size: Size, val imageInfo: ImageInfo, val timestamp: Long)
