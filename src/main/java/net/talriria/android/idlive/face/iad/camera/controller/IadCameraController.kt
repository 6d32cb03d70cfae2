/*
 * Wraps a CameraController2 so callers build it only from a detector, a context or preview view, a
 * lifecycle owner and options. The engine's internal types are not exposed. Every control and
 * setter call goes straight to the engine.
 */
package net.talriria.android.idlive.face.iad.camera.controller

import android.content.Context
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.camera.process.FrameProcessor
import net.talriria.android.idlive.face.camera.process.ImageProcessor
import net.talriria.android.idlive.face.detection.interfaces.AutocaptureFaceDetector
import net.talriria.android.idlive.face.iad.camera.process.BundleProcessor
import net.talriria.face.iad.capture.internal.CameraController2
import net.talriria.face.iad.capture.internal.FaceDetectorAdapter
import net.talriria.face.iad.capture.internal.FrameForwarder

/**
 * The public face of the capture engine ([CameraController2]).
 */
class IadCameraController private constructor(val engine: CameraController2) : AutoCloseable {
    /**
     * With no preview view, the engine binds only frame analysis, so nothing is shown on screen.
     */
    constructor(detector: AutocaptureFaceDetector<Jpeg, *>, context: Context, lifecycleOwner: LifecycleOwner, options: IadOptions) :
        this(CameraController2(context, null, lifecycleOwner, FaceDetectorAdapter(detector), options.captureOptions))

    /**
     * The preview view supplies the context and receives the camera preview.
     */
    constructor(detector: AutocaptureFaceDetector<Jpeg, *>, previewView: PreviewView, lifecycleOwner: LifecycleOwner, options: IadOptions) :
        this(CameraController2(previewView.context, previewView, lifecycleOwner, FaceDetectorAdapter(detector), options.captureOptions))

    override fun close() = engine.close()
    fun startDetection() = engine.startDetection()
    fun stopDetection() = engine.stopDetection()
    fun startPreview() = engine.startPreview()
    fun stopPreview() = engine.stopPreview()
    /**
     * Binding finishes asynchronously on the main thread. Failures arrive through the camera error
     * listener, not as exceptions from this call.
     */
    fun openCamera() = engine.openCamera()
    fun closeCamera() = engine.closeCamera()

    /**
     * Read at failure time, so setting it before openCamera() catches binding errors too.
     */
    fun setOnCameraErrorListener(listener: (Exception) -> Unit) {
        engine.onCameraError = listener
    }

    fun setOnDetectionErrorListener(listener: (Exception) -> Unit) {
        engine.onDetectionError = listener
    }

    fun setPhotoProcessor(processor: ImageProcessor) {
        engine.photoProcessor = processor
    }

    /**
     * The photo and bundle processors are read when auto-capture runs, so they can be changed
     * while the camera is open.
     */
    fun setBundleProcessor(processor: BundleProcessor) {
        engine.bundleProcessor = processor
    }

    /**
     * The engine's analyzer is created lazily with the frame listener current at that moment. Call
     * this before openCamera() finishes binding and before close(), or later frame processors are
     * not seen.
     */
    fun setFrameProcessor(processor: FrameProcessor) {
        engine.frameListener = FrameForwarder(processor)
    }
}
