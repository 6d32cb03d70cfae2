/*
 * openCamera() obtains the camera provider on the main thread. bindCamera() then attaches a
 * frame-analysis use case, plus a preview when a view exists, to the lifecycle owner. Frames go to
 * the lazily built ImageAnalyzer on its own single-thread executor. The analyzer shares this
 * controller's detection flag, detector, frame listener and options. runAutocapture() receives the
 * first and last selfie chosen by that pipeline, gathers the frames between them from the sample
 * window and builds the payload.
 */
package net.talriria.face.iad.capture.internal

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.SensorManager
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import net.talriria.android.idlive.face.camera.process.ImageProcessor
import net.talriria.android.idlive.face.iad.camera.process.BundleProcessor
import net.talriria.android.idlive.face.iad.encryption.EncryptionKey
import net.talriria.face.iad.capture.internal.RotationTracker.Companion.findRotationNear
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The capture engine: binds the front camera, runs every frame through [ImageAnalyzer] and, at
 * auto-capture, hands the photo to the photo processor and the encrypted payload to the bundle
 * processor.
 */
class CameraController2 internal constructor(
    private val context: Context,
    private val previewView: PreviewView?,
    private val lifecycleOwner: LifecycleOwner,
    private val detector: DetectorHandle?,
    val iadOptions: CaptureOptions,
) : AutoCloseable {
    /**
     * Window of recent timestamped samples. runAutocapture() takes from it the frames between the
     * first and last selfie.
     */
    internal val selfies = TimestampWindow()
    val rotationTracker = RotationTracker(context)
    var isAutocaptureEnabled = true
    /**
     * Volatile because it is cleared from the caller's thread while frames are analysed on the
     * analysis executor.
     */
    @Volatile internal var latestValidSelfie: SelfieWithGrid? = null
    /**
     * Event times in epoch milliseconds. The gap between detection start and auto-capture goes
     * into the payload.
     */
    internal val eventTimes: MutableMap<CaptureEvent, Long> = ConcurrentHashMap()
    val lock = Any()
    var frameListener: FrameForwarder? = null
    /**
     * Frame analysis runs here one frame at a time. runAutocapture() checks whether it has been
     * shut down.
     */
    val imageAnalyserExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    var camera: Camera? = null
    var photoProcessor: ImageProcessor? = null
    var bundleProcessor: BundleProcessor? = null
    var onCameraError: ((Exception) -> Unit)? = null
    var onDetectionError: ((Exception) -> Unit)? = null
    val cameraClosedCallback = ClosedCallback()

    /**
     * Clears the bound camera when it reports closed, so the camera field does not keep pointing
     * at a closed device.
     */
    inner class ClosedCallback {
        fun onClosed() {
            CallerLog.d("Camera closed")
            camera = null
        }
    }
    /**
     * Detection on/off flag shared with the analyzer. Frames are only acted on while it is true.
     */
    private val isDetectionStarted = AtomicBoolean(false)
    private val requestFactory = EncryptedRequestFactory(context)
    private var provider: ProcessCameraProvider? = null
    private var preview: Preview? = null

    /**
     * Built on first use and not rebuilt afterwards, so the frame listener and other arguments are
     * fixed at that moment.
     */
    val analyzer: androidx.camera.core.ImageAnalysis.Analyzer by lazy {
        ImageAnalyzer(AutocaptureCheck(this), FirstSelfieCallback(this), ExceptionReporter(this), isDetectionStarted,
            detector, frameListener, imageAnalyserExecutor, iadOptions)
    }

    fun openCamera() {
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            try {
                val binder = CameraProviderBinder(future.get(), this)
                // A preview view not yet on screen cannot take a surface, so binding is deferred
                // until it is attached.
                if (previewView != null && !previewView.isAttachedToWindow) {
                    previewView.addOnAttachStateChangeListener(AttachedCallbackListener(binder))
                } else binder()
            } catch (e: Exception) {
                onCameraError?.invoke(e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    fun bindCamera(provider: ProcessCameraProvider) {
        this.provider = provider
        val analysis = ImageAnalysisFactory.createImageAnalysis(iadOptions)
        analysis.setAnalyzer(imageAnalyserExecutor, analyzer)
        val useCases = mutableListOf<UseCase>(analysis)
        // The preview use case exists only with a preview view. Without one, startPreview() and
        // stopPreview() do nothing.
        if (previewView != null) {
            preview = Preview.Builder().build().also { useCases.add(it) }
        }
        try {
            // Unbinds any earlier use cases first, so reopening does not fail on already-bound
            // ones.
            provider.unbindAll()
            camera = provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, *useCases.toTypedArray())
            // The surface is attached right after binding, so the preview shows without a separate
            // call.
            startPreview()
        } catch (e: Exception) {
            onCameraError?.invoke(e)
        }
    }

    fun startPreview() {
        preview?.setSurfaceProvider(previewView?.surfaceProvider)
    }

    fun stopPreview() {
        // Detaching the surface stops rendering but keeps the use cases bound, so frame analysis
        // continues.
        preview?.setSurfaceProvider(null)
    }

    fun closeCamera() {
        provider?.unbindAll()
        CameraStateCheck(this)()
    }

    /**
     * The flag is set last, so the analyzer sees detection only after the earlier selfie is
     * cleared and the start time and sensors are ready.
     */
    fun startDetection() {
        resetDetection()
        eventTimes[CaptureEvent.DetectionStarted] = System.currentTimeMillis()
        val sensors = rotationTracker.sensorManager.value
        // A missing accelerometer or magnetometer is skipped, and listeners are registered only
        // for the sensors present.
        listOfNotNull(rotationTracker.accelerometerSensor.value, rotationTracker.magnetometerSensor.value).forEach {
            sensors.registerListener(rotationTracker, it, SensorManager.SENSOR_DELAY_GAME)
        }
        rotationTracker.collecting = true
        isDetectionStarted.set(true)
    }

    /**
     * Only the flag is cleared. Sensor listeners and the stored selfie stay until close() or the
     * next startDetection().
     */
    fun stopDetection() {
        isDetectionStarted.set(false)
    }

    fun resetDetection() {
        latestValidSelfie = null
    }

    internal fun runAutocapture(
        firstSelfie: SelfieWithGrid,
        lastSelfie: SelfieWithGrid,
        iadOptions: CaptureOptions,
        @Suppress("UNUSED_PARAMETER") frameListener: FrameForwarder?,
        imageAnalyserExecutor: ExecutorService,
    ) {
        // After close() has shut down the executor, a late capture delivers nothing.
        if (imageAnalyserExecutor.isShutdown) return
        val last = lastSelfie.selfie.image
        // The photo goes out first as a JPEG with the frame's rotation, independent of whether the
        // payload build succeeds.
        photoProcessor?.process(last.content, last.size, ImageFormat.JPEG, last.imageInfo.rotationDegrees)
        // Keeps only frames strictly between the two selfies. With samples at 100, 150, 200 and
        // 250 and selfies at 100 and 250, the extras are 150 and 200.
        val extra = selfies.getSamples()
            .filter { it.timestamp > firstSelfie.timestamp && it.timestamp < lastSelfie.timestamp }
            .map { (it as SelfieWithGrid).selfie.image }
        try {
            // A missing event time counts as 0. Detection started at 1000 and auto-capture at 3500
            // gives 2500 ms.
            val elapsed = (eventTimes[CaptureEvent.Autocapturer] ?: 0L) - (eventTimes[CaptureEvent.DetectionStarted] ?: 0L)
            val payload = requestFactory.buildEncryptedRequest(
                firstSelfie.selfie.image, last, extra, iadOptions, elapsed,
                rotationTracker.findRotationNear(last.captureTimeMillis), EncryptionKey.toEncryptionOptions(), PayloadHeader(null)
            )
            bundleProcessor?.process(payload)
        } catch (e: Exception) {
            // Only the payload build and bundle delivery are inside this try, and their exceptions
            // reach the detection error listener.
            handleError(e)
        }
    }

    fun handleError(exception: Exception) {
        CallerLog.logError("Capture failed", exception)
        onDetectionError?.invoke(exception)
    }

    /**
     * Detection stops first so no new capture begins. Then the analyzer and executors are shut
     * down, the rotation tracker is closed and the use cases are unbound. Reading the analyzer
     * here creates it if it was never built.
     */
    override fun close() {
        stopDetection()
        (analyzer as AutoCloseable).close()
        imageAnalyserExecutor.shutdown()
        cameraExecutor.shutdown()
        rotationTracker.close()
        provider?.unbindAll()
    }
}
