/*
 * Sets up a face capture session. Builder collects listeners, feature flags, a payload size and a
 * settings Bundle. build() then makes a DaonFaceDetector from the flags and settings, hands it to
 * an IadCameraController and connects the callbacks of both to whichever listeners were set. The
 * resulting CameraController only forwards camera, preview and detection calls to that controller,
 * and close() releases both the controller and the detector.
 */
package com.qualevik.sdk.face.capture

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.util.Size

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

import com.qualevik.sdk.face.Result

import net.talriria.android.idlive.face.camera.process.ImageProcessor
import net.talriria.android.idlive.face.iad.camera.controller.IadCameraController
import net.talriria.android.idlive.face.iad.camera.controller.IadOptions
import net.talriria.android.idlive.face.iad.camera.process.BundleProcessor
import net.talriria.android.idlive.face.iad.encryption.EncryptionKey

/**
 * Every method except close is a single pass-through to the IadCameraController, so any required
 * order between opening the camera, previewing and detecting is decided there.
 */
class CameraController(
        private val controller: IadCameraController,
        private val detector: DaonFaceDetector
) {
    /**
     * Closes the controller first, then the detector, which resets its capture state and shuts
     * down its executors.
     */
    fun close() {
        controller.close()
        detector.close()
    }

    fun startCapture() {
        controller.startDetection()
    }

    fun stopCapture() {
        controller.stopDetection()
    }

    fun startPreview() {
        controller.startPreview()
    }

    fun stopPreview() {
        controller.stopPreview()
    }

    fun openCamera() {
        controller.openCamera()
    }

    fun closeCamera() {
        controller.closeCamera()
    }

    /**
     * lifecycleOwner goes straight to the controller, while context is used by both the detector
     * and the controller; every setter returns this so calls can be chained before build().
     */
    class Builder(var context: Context, private val lifecycleOwner: LifecycleOwner) {
        private var errorListener: ErrorListener? = null
        private var photoListener: PhotoListener? = null
        private var captureCompleteListener: CaptureCompleteListener? = null
        private var faceDetectionListener: FaceDetectionListener? = null
        private var previewView: PreviewView? = null
        /**
         * Settings for DaonFaceDetector; the detector writes its own keys into this same Bundle
         * during build(), so a second build() sees those values.
         */
        private var parameters = Bundle()
        /**
         * Feature bit mask that starts at 4; setters only OR bits in, so a later call with false
         * never clears a bit set earlier.
         */
        private var options = 4
        private var deviceUprightDetection = false
        /**
         * Payload size for IadOptions; it stays Normal unless Quality.Low is chosen.
         */
        private var quality = IadOptions.PayloadSize.Normal

        fun setPreviewView(previewView: PreviewView): Builder {
            this.previewView = previewView
            return this
        }

        fun setErrorListener(listener: ErrorListener): Builder {
            this.errorListener = listener
            return this
        }

        fun setPhotoListener(listener: PhotoListener): Builder {
            this.photoListener = listener
            return this
        }

        fun setCaptureCompleteListener(listener: CaptureCompleteListener): Builder {
            this.captureCompleteListener = listener
            return this
        }

        fun setFaceDetectionListener(listener: FaceDetectionListener): Builder {
            this.faceDetectionListener = listener
            return this
        }

        fun setMedicalMaskDetection(enabled: Boolean): Builder {
            if (enabled) {
                // Mask detection option flag
                this.options = this.options or 0x100
            }
            return this
        }

        /**
         * High maps to the same Normal size as the default, so only Low changes the result, to
         * Small.
         */
        fun setCaptureQuality(quality: Quality): Builder {
            if (quality == Quality.High) {
                this.quality = IadOptions.PayloadSize.Normal
            } else if (quality == Quality.Low) {
                this.quality = IadOptions.PayloadSize.Small
            }
            return this
        }

        /**
         * V1 sets 0x40 and V2 sets 0x200, and calling with both leaves both bits set; the detector
         * counts either one as a single required passive event, and only 0x40 starts its timeout.
         */
        fun setPassiveLiveness(liveness: Liveness): Builder {
            when {
                liveness == Liveness.V1 -> this.options = this.options or 0x40
                liveness == Liveness.V2 -> this.options = this.options or 0x200
                else -> { /* No action needed for other cases */ }
            }
            return this
        }

        /**
         * Bit 1 makes the detector require one more liveness event and analyse each frame on its
         * own thread.
         */
        fun setBlinkDetection(enabled: Boolean): Builder {
            if (enabled) {
                this.options = this.options or 1
            }
            return this
        }

        /**
         * Bit 8 stays set once enabled, while the boolean follows the last call; the detector uses
         * the boolean to decide whether isDeviceUpright must hold before a frame is scored.
         */
        fun setDeviceUprightDetection(enabled: Boolean): Builder {
            if (enabled) {
                this.options = this.options or 8
            }
            this.deviceUprightDetection = enabled
            return this
        }

        /**
         * Merges into the existing Bundle, so a later call or setLicense overwrites earlier values
         * stored under the same keys.
         */
        fun setParameters(params: Bundle): Builder {
            this.parameters.putAll(params)
            return this
        }

        /**
         * The detector reads this key and passes the string's bytes to DaonFace; without it,
         * DaonFace is created with no license stream.
         */
        fun setLicense(license: String): Builder {
            this.parameters.putString("sdk.settings.license", license)
            return this
        }

        /**
         * Writes to EncryptionKey itself rather than to this builder, so the key and id apply to
         * any later use of EncryptionKey, and a null id is stored as given.
         */
        fun setEncryptionKey(key: ByteArray, id: String? = null): Builder {
            EncryptionKey.derPublicKey = key
            EncryptionKey.keyId = id
            return this
        }

        /**
         * The listener fields are checked for null once here, but the callbacks read the builder's
         * fields when they fire, so a listener replaced after build() is the one that gets called.
         */
        fun build(): CameraController {
            val detector = DaonFaceDetector(context, options, parameters, deviceUprightDetection)

            val iadOptions = IadOptions.createIadOptions(quality)

            val versionName = "2.0"
            Log.i("DAON", "Capture SDK version: $versionName")

            // Picks the controller constructor by whether a PreviewView was supplied; without one,
            // the Context is passed instead.
            val controller = if (previewView == null) {
                IadCameraController(detector, context, lifecycleOwner, iadOptions)
            } else {
                IadCameraController(detector, previewView!!, lifecycleOwner, iadOptions)
            }

            // Camera errors and detection errors both reach the same ErrorListener.error, so the
            // call alone does not show which source failed.
            if (errorListener != null) {
                controller.setOnCameraErrorListener { exception ->
                    errorListener?.error(exception)
                }
                controller.setOnDetectionErrorListener { exception ->
                    errorListener?.error(exception)
                }
            }

            if (photoListener != null) {
                // size, format and rotationAngle are ignored; the Bitmap is decoded only from the
                // bytes, in the orientation they encode.
                controller.setPhotoProcessor(object : ImageProcessor {
                    override fun process(image: ByteArray, size: Size, format: Int, rotationAngle: Int) {
                        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)

                        photoListener?.photo(bitmap)
                    }
                })
            }

            if (captureCompleteListener != null) {
                // The byte array from the controller is passed on unchanged to captureComplete.
                controller.setBundleProcessor(object : BundleProcessor {
                    override fun process(result: ByteArray) {
                        captureCompleteListener?.captureComplete(result)
                    }
                })
            }

            if (faceDetectionListener != null) {
                // The detector posts each result to the main looper, so faceDetection runs on the
                // main thread.
                detector.onDetectionResultListener = object : DaonFaceDetectorListener {
                    override fun onDetectionResult(result: Result) {
                        faceDetectionListener?.faceDetection(result)
                    }
                }
            }

            return CameraController(controller, detector)
        }
    }
}
