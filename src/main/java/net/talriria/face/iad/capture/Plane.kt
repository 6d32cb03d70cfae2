package net.talriria.face.iad.capture

import java.nio.ByteBuffer

/**
 * One plane of an [Image]: its bytes and their layout.
 */
class Plane(val buffer: ByteBuffer, val rowStride: Int, val pixelStride: Int)
