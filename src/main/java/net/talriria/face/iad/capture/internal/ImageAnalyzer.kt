/*
 * Turns camera frames into JPEG-backed selfies for the result callback and, once detection is
 * started, checks the most recent frame for a face on a worker pool. analyze runs on the camera
 * analysis thread: it encodes the frame, records it as the latest bundle when no worker is busy,
 * builds optional grid crops, forwards the raw frame, closes it and then schedules runDetection.
 * runDetection reads the shared latestBundle and isDetectionStarted flag and passes a
 * face-positive selfie to the face callback. Detector failures go to the error callback, and close
 * drops all three callbacks.
 */
package net.talriria.face.iad.capture.internal

import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class ImageAnalyzer(
    autocaptureCheck: AutocaptureCheck,
    firstSelfieCallback: FirstSelfieCallback,
    exceptionReporter: ExceptionReporter,
    private val isDetectionStarted: AtomicBoolean,
    private val faceDetector: DetectorHandle?,
    private val frameListener: FrameForwarder?,
    private val imageAnalyserExecutor: ExecutorService,
    private val iadOptions: CaptureOptions
) : ImageAnalysis.Analyzer, AutoCloseable {
    /**
     * Runs detection off the analysis thread; its active count decides whether a new frame
     * replaces latestBundle.
     */
    private val workerPool: GatedExecutor = ThreadPools.newWorkerPool()
    /**
     * Written by analyze and read by runDetection on a worker thread, so detection checks
     * whichever frame is stored when it runs.
     */
    private var latestBundle: ImageBundle? = null
    /**
     * The callbacks are nullable so close can release them; every use goes through a safe call or
     * an early return.
     */
    private var onResult: ((SelfieWithGrid) -> Unit)? = autocaptureCheck
    private var onFace: ((SelfieWithGrid) -> Unit)? = firstSelfieCallback
    private var onError: ((Exception) -> Unit)? = exceptionReporter

    override fun analyze(imageProxy: ImageProxy) {
        CallerLog.info(message = "Start")
        // Latency is logged only for frames that schedule detection.
        val latencyMeasurementStartTime = System.currentTimeMillis()
        // Once the analysis executor is shut down, stop the worker pool and skip the frame, closed
        // so that CameraX does not wait for it.
        if (imageAnalyserExecutor.isShutdown) {
            runCatching { imageProxy.close() }
            workerPool.shutdown()
            CallerLog.info(message = "imageAnalyserExecutor is shutdown")
            return
        }
        // The YUV image is kept in the bundle so that detection can build grid crops after the
        // proxy is closed.
        val image: YuvImage = YuvImageConverter.toYuvImage(imageProxy)
        val stream = ByteArrayOutputStream()
        // compressToJpeg reports failure by returning false; the frame is closed, then the
        // IOException escapes analyze.
        if (!image.compressToJpeg(Rect(0, 0, image.width, image.height), this.iadOptions.quality, stream)) {
            runCatching { imageProxy.close() }
            throw IOException("YuvImage failed to encode jpeg.")
        }
        // The size comes from the proxy, and the timestamp is when encoding finished, which Selfie
        // uses for ordering.
        val jpeg = CapturedJpeg(
            stream.toByteArray(),
            Size(imageProxy.width, imageProxy.height),
            imageProxy.imageInfo,
            System.currentTimeMillis()
        )
        val imageBundle = ImageBundle(image, jpeg)
        // Only hand a new frame to the detector while no detection is running
        if (workerPool.activeCount == 0) {
            this.latestBundle = imageBundle
        }
        // Each frame reaches onResult with an Unknown face status, whether or not detection runs.
        val selfie = Selfie(imageBundle.jpeg, FaceCheckResult.Unknown)
        // Crops are read from the live proxy here, before it is closed below.
        val crops: GridCropResult? = if (this.iadOptions.useGridSamples) {
            GridCropper.encodeCrops(imageProxy)
        } else {
            null
        }
        val selfieWithGrid = SelfieWithGrid(selfie, crops, imageBundle.bitmap)
        if (this.frameListener != null) {
            this.frameListener.forward(imageProxy)
        }
        // Closing returns the frame to CameraX; any error from close is ignored.
        runCatching { imageProxy.close() }
        this.onResult?.invoke(selfieWithGrid)
        // Scheduling is per frame, but a busy pool keeps latestBundle unchanged, so several tasks
        // may check the same frame.
        if (faceDetector != null && isDetectionStarted.get()) {
            workerPool.execute { runDetection() }
            val latency = System.currentTimeMillis() - latencyMeasurementStartTime
            CallerLog.info(message = "analyze(imageProxy) latency is $latency ms")
        }
    }

    private fun runDetection() {
        // A task queued before the pool was shut down returns without checking.
        if (workerPool.isShutdown) return
        val latestBundle = this.latestBundle!!
        val faceCheck = detectFace(latestBundle)
        CallerLog.info(message = "Check image:")
        CallerLog.info(message = "isThereValidFace = ${faceCheck.name}")
        CallerLog.info(message = "isDetectionStarted = ${isDetectionStarted.get()}")
        // The flag is read again, so a stop during detection drops a positive result.
        if (faceCheck == FaceCheckResult.Yes && isDetectionStarted.get()) {
            val onFaceListener = this.onFace ?: return
            val selfie = Selfie(latestBundle.jpeg, faceCheck)
            val crops: GridCropResult? = if (iadOptions.useGridSamples) {
                // Crops come from the stored YUV image because the proxy is already closed.
                GridCropper.encodeCrops(latestBundle.nv21!!)
            } else {
                null
            }
            onFaceListener(SelfieWithGrid(selfie, crops, latestBundle.bitmap))
        }
    }

    /**
     * Returns Unknown when detection is off, there is no detector, or a detector call fails;
     * otherwise it returns Yes or No from isLastImageSuitable.
     */
    private fun detectFace(imageBundle: ImageBundle): FaceCheckResult {
        return if (isDetectionStarted.get() && faceDetector != null) {
            val startTime: Long = System.currentTimeMillis()
            val submitResult = runCatching { faceDetector?.submitImage(imageBundle.jpeg) }
            val latency: Long = System.currentTimeMillis() - startTime
            CallerLog.info(message = "Face detector processed a frame in $latency ms")
            submitResult.exceptionOrNull()?.let { error ->
                if (error is Exception) {
                    this.onError?.invoke(error)
                } else {
                    this.onError?.invoke(Exception(error.message))
                }
                // Because let is inline, this return leaves detectFace itself, not only the
                // lambda; the same holds for onFailure below.
                return FaceCheckResult.Unknown
            }
            val isSuitable = runCatching { faceDetector?.isLastImageSuitable() }
                .onFailure { error ->
                    if (error is Exception) {
                        this.onError?.invoke(error)
                    } else {
                        this.onError?.invoke(Exception(error.message))
                    }
                    return FaceCheckResult.Unknown
                }
                .getOrNull()
            if (isSuitable!!) FaceCheckResult.Yes else FaceCheckResult.No
        } else FaceCheckResult.Unknown
    }

    /**
     * After close, later frames and any running detection deliver nothing, because every callback
     * is null.
     */
    override fun close() {
        workerPool.shutdown()
        onResult = null
        onFace = null
        onError = null
    }
}
