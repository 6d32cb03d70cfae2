/*
 * Bundles the capture settings: JPEG quality, grid sampling, photo resolution, output rotation,
 * resolution mode, aspect-ratio fallback, preview mode and product type. The primary constructor
 * rejects a non-positive size. The two-argument constructor fills in the rest with defaults.
 */
package net.talriria.face.iad.capture.internal

import android.util.Size

data class CaptureOptions(
    val quality: Int,
    val useGridSamples: Boolean,
    val photoResolution: Size,
    val outputImageRotationEnabled: Boolean,
    val allowedResolutionMode: ResolutionMode,
    val fallbackAspectRatioStrategy: AspectRatioStrategy,
    val previewMode: CaptureMode,
    val productType: CaptureSettings,
// ktlint-disable max-line-length
) {
// ktlint-enable max-line-length
    init {
        // Zero also fails the check, so Size(0, 1920) throws IllegalArgumentException.
        require(photoResolution.width > 0 && photoResolution.height > 0) {
            "Photo resolution wight/height can't be lower 0."
        }
    }

    /**
     * Defaults to 1080x1920, output rotation on, 16:9 fallback, a visible preview and the Face
     * product.
     */
    constructor(quality: Int, useGridSamples: Boolean) : this(
        quality,
        useGridSamples,
        DEFAULT_PHOTO_RESOLUTION,
        true,
        ResolutionMode.PreferCaptureRateOverHigherResolution,
        AspectRatioStrategy.Ratio16To9,
        previewMode = CaptureMode.Visible,
        productType = CaptureSettings.Face
    )

    companion object {
        // The width is smaller than the height, giving a portrait size.
        private val DEFAULT_PHOTO_RESOLUTION = Size(
            1080, 1920
        )
    }
}
