package net.talriria.face.iad.capture.internal

import android.util.Size
import androidx.camera.core.ImageAnalysis

/**
 * Contains implementation of [ImageAnalysis.Builder] initial parameters.
 */
internal object ImageAnalysisFactory {

    private val TAG = ImageAnalysisFactory::class.simpleName;


    /**
     * Creates [ImageAnalysis] and configure it via parameters from the [iadOptions].
     */
    fun createImageAnalysis(iadOptions: CaptureOptions): ImageAnalysis {
        // The target resolution comes from photoResolution. CameraX treats it as a target and may
        // pick the closest size the camera supports.
        val imageResolution = Size(iadOptions.photoResolution.width, iadOptions.photoResolution.height)

        CallerLog.info("Camera will use resolution mode: ${iadOptions.allowedResolutionMode.name}")
        CallerLog.info("Camera will use fallback aspect ratio strategy: ${iadOptions.fallbackAspectRatioStrategy.name}")
        CallerLog.info("Camera will use image rotation: ${iadOptions.outputImageRotationEnabled}")
        CallerLog.info("User want to use a resolution: $imageResolution")
        // With KEEP_ONLY_LATEST, frames that arrive while the analyzer is busy are dropped and
        // only the newest is delivered. Output rotation follows outputImageRotationEnabled.
        return ImageAnalysis.Builder()
            .setTargetResolution(imageResolution)
            .setOutputImageRotationEnabled(iadOptions.outputImageRotationEnabled)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888).build()
    }
}
