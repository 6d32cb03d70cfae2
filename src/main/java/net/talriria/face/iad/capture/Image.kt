/*
 * Holds a captured frame's planes, format, size, timestamp and rotation; close does nothing, so
 * there is nothing to release.
 */
package net.talriria.face.iad.capture

class Image internal constructor(
    val planes: List<Plane>,
    val format: ImageFormat,
    val height: Int,
    val width: Int,
    internal val timestamp: Long,
    internal val rotationDegrees: Int,
) : AutoCloseable {
    override fun close() {
        // Nothing to release.
    }
}
