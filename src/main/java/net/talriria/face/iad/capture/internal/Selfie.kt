/*
 * A JPEG frame with its face-check result, timed and ordered by when the JPEG was encoded.
 */
package net.talriria.face.iad.capture.internal

internal data class Selfie(val image: CapturedJpeg, val isThereValidFace: FaceCheckResult) : TimedSample,
    Comparable<TimedSample> {
    /**
     * Subtracts the timestamps, so 1500 against 1000 gives 500 and this one sorts later.
     */
    override fun compareTo(other: TimedSample): Int {
        return (this.image.compressionTimestamp - other.timestamp).toInt()
    }

    override val timestamp: Long get() = image.compressionTimestamp
}
