/*
 * Pairs a selfie with optional grid crops, bitmap and empty PNG, and orders samples by the selfie
 * image's timestamp.
 */
package net.talriria.face.iad.capture.internal

import android.graphics.Bitmap

internal data class SelfieWithGrid(
    val selfie: Selfie,
    val grid: Iterable<FaceCrop>?,
    val bitmap: Bitmap?,
    val emptyPng: PngImage? = null
) : TimedSample, Comparable<TimedSample> {
    override val timestamp: Long
        get() = selfie.image.timestamp

    override fun compareTo(other: TimedSample) = timestamp.compareTo(other.timestamp)
}
