/*
 * Provides a single VideoCapturer that uses the Camera2 API when the device supports it and
 * Camera1 otherwise. At construction it builds maps between front/back sources and camera ids for
 * the chosen API, picks a starting id, and creates exactly one underlying capturer. The
 * VideoCapturer overrides forward to that capturer, and switchCamera moves between the front and
 * back ids found by the same maps. Camera errors and failed stops go to the optional error
 * listener instead of being thrown.
 */
package com.belnevio.react.RNTwilioVideo.implement.service

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoError
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoErrorCode
import com.belnevio.react.RNTwilioVideo.implement.error.TwilioVideoErrorListener
import com.twilio.video.Camera2Capturer
import com.twilio.video.CameraCapturer
import com.twilio.video.VideoCapturer
import java.util.HashMap
import tvi.webrtc.Camera1Enumerator
import tvi.webrtc.Camera2Enumerator
import tvi.webrtc.CapturerObserver
import tvi.webrtc.SurfaceTextureHelper

class CameraCapturerCompat(
    context: Context,
    cameraSource: Source,
    private val videoErrorListener: TwilioVideoErrorListener?
) : VideoCapturer {

    /*
     * Build a collection of supported cameras
     */
    private val camera1IdMap: MutableMap<Source?, String?> =
        HashMap()
    /**
     * Reverse of camera1IdMap; the cameraSource getter uses it to turn the active camera id back
     * into a Source.
     */
    private val camera1SourceMap: MutableMap<String?, Source?> =
        HashMap()
    private val camera2IdMap: MutableMap<Source?, String?> =
        HashMap()
    private val camera2SourceMap: MutableMap<String?, Source?> =
        HashMap()
    /*
     * A Camera2 capturer instance is in use if this value is non-null
     */
    private val camera2Capturer: Camera2Capturer?
    /*
     * All VideoCapturer calls are redirected to the active Camera Capturer instance
     */
    private val activeCapturer: VideoCapturer
    /*
     * A Camera1 capturer instance is in use if this value is non-null
     */
    private val camera1Capturer: CameraCapturer?

    val cameraSource: Source
        get() = requireNotNull(
            if (this.isUsingCamera1) {
                // requireNotNull throws when the active id has no entry in the source map, for
                // example when getInitCameraId found no camera and returned its one-space
                // fallback.
                camera1SourceMap[requireNotNull(this.camera1Capturer).cameraId]
            } else {
                camera2SourceMap[requireNotNull(this.camera2Capturer).cameraId]
            }
        )

    init {
        // Camera2 needs both Camera2Capturer.isSupported and an SDK level of at least LOLLIPOP;
        // either failing falls back to Camera1.
        if (Camera2Capturer.isSupported(context) && this.isCamera2APISupported) {
            this.setCamera2Maps(context)
            val cameraId: String = this.getInitCameraId(this.camera2IdMap, cameraSource)
            /*
             * Set the initial camera to the specified source.  Default to any camera type if
             * the specified source is not supported.
             */
            this.camera2Capturer = Camera2Capturer(context, cameraId, this.camera2Listener())
            this.activeCapturer = this.camera2Capturer
            // Exactly one of camera1Capturer and camera2Capturer is non-null, which is what
            // isUsingCamera1 relies on.
            this.camera1Capturer = null
        } else {
            setCamera1Maps()
            val cameraId: String = this.getInitCameraId(this.camera1IdMap, cameraSource)
            this.camera1Capturer = CameraCapturer(context, cameraId)
            this.activeCapturer = this.camera1Capturer
            this.camera2Capturer = null
        }
    }

    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper,
        context: Context,
        capturerObserver: CapturerObserver
    ) {
        activeCapturer.initialize(surfaceTextureHelper, context, capturerObserver)
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        activeCapturer.startCapture(width, height, framerate)
    }

    override fun stopCapture() {
        // An InterruptedException from the underlying stop is reported with ERR_VIDEO_ANDROID_005;
        // any other exception still propagates.
        try {
            activeCapturer.stopCapture()
        } catch (ex: InterruptedException) {
            sendError(
                TwilioVideoError(
                    false,
                    TwilioVideoErrorCode.ERR_VIDEO_ANDROID_005,
                    "stopCapture error: $ex"
                )
            )
        }
    }

    override fun isScreencast(): Boolean {
        return activeCapturer.isScreencast
    }

    override fun dispose() {
        activeCapturer.dispose()
    }

    /**
     * Toggles to the opposite facing: FRONT_CAMERA goes to BACK_CAMERA, and anything else goes to
     * FRONT_CAMERA.
     */
    fun switchCamera() {
        val source = if (this.cameraSource == Source.FRONT_CAMERA) {
            Source.BACK_CAMERA
        } else {
            Source.FRONT_CAMERA
        }
        val cameraId = (if (this.isUsingCamera1) this.camera1IdMap else this.camera2IdMap)[source]
        // When no camera with the other facing was mapped, the call does nothing and the current
        // camera stays active.
        if (cameraId != null) {
            if (this.isUsingCamera1) {
                camera1Capturer?.switchCamera(cameraId)
            } else {
                camera2Capturer?.switchCamera(cameraId)
            }
        }
    }

    private val isUsingCamera1: Boolean
        get() = this.camera1Capturer != null

    private val isCamera2APISupported: Boolean
        get() = (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)

    /**
     * Only cameras passing isCameraIdSupported are mapped. When several cameras share a facing,
     * the last one wins in the id map but each stays in the source map. For example, back ids "0"
     * and "2" give BACK_CAMERA -> "2", while both "0" and "2" map back to BACK_CAMERA.
     */
    private fun setCamera2Maps(context: Context) {
        val enumerator = Camera2Enumerator(context)
        for (cameraId in enumerator.deviceNames) {
            if (this.isCameraIdSupported(context, cameraId)) {
                if (enumerator.isFrontFacing(cameraId)) {
                    this.camera2IdMap[Source.FRONT_CAMERA] = cameraId
                    this.camera2SourceMap[cameraId] = Source.FRONT_CAMERA
                }
                if (enumerator.isBackFacing(cameraId)) {
                    this.camera2IdMap[Source.BACK_CAMERA] = cameraId
                    this.camera2SourceMap[cameraId] = Source.BACK_CAMERA
                }
            }
        }
    }

    /**
     * Same mapping as the Camera2 version but with no per-camera support check, so every
     * enumerated front or back camera is included.
     */
    private fun setCamera1Maps() {
        val enumerator = Camera1Enumerator()
        for (cameraId in enumerator.deviceNames) {
            if (enumerator.isFrontFacing(cameraId)) {
                this.camera1IdMap[Source.FRONT_CAMERA] = cameraId
                this.camera1SourceMap[cameraId] = Source.FRONT_CAMERA
            }
            if (enumerator.isBackFacing(cameraId)) {
                this.camera1IdMap[Source.BACK_CAMERA] = cameraId
                this.camera1SourceMap[cameraId] = Source.BACK_CAMERA
            }
        }
    }

    private fun isCameraIdSupported(context: Context, cameraId: String): Boolean {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val characteristics: CameraCharacteristics

        // Any failure to read the characteristics is reported as ERR_VIDEO_ANDROID_002, and the
        // camera is treated as unsupported instead of aborting the enumeration.
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId)
        } catch (ex: Exception) {
            sendError(
                TwilioVideoError(
                    false,
                    TwilioVideoErrorCode.ERR_VIDEO_ANDROID_002,
                    "CameraAccessException$ex"
                )
            )
            return false
        }
        val streamConfigurationMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // A missing stream configuration map counts as unsupported.
        val isCameraSupported = if (streamConfigurationMap != null) {
            streamConfigurationMap
                .isOutputSupportedFor(ImageFormat.PRIVATE)
        } else {
            false
        }
        val colorFilterArrangement =
            characteristics[CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT]
        val isNirOrMonochrome = if (colorFilterArrangement != null) {
            when (colorFilterArrangement) {
                CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR, CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO -> true
                else -> false
            }
        } else {
            false
        }
        // A camera qualifies only if it can output ImageFormat.PRIVATE and its sensor is not NIR
        // or monochrome.
        return isCameraSupported && !isNirOrMonochrome
    }

    private fun sendError(error: TwilioVideoError) {
        this.videoErrorListener?.didReceiveError(error)
    }

    private fun camera2Listener(): Camera2Capturer.Listener {
        return object : Camera2Capturer.Listener {
            override fun onFirstFrameAvailable() {}
            override fun onCameraSwitched(newCameraId: String) {}
            /**
             * Only errors are forwarded; first-frame and switch events are ignored.
             */
            override fun onError(camera2CapturerException: Camera2Capturer.Exception) {
                sendError(
                    TwilioVideoError(
                        false,
                        TwilioVideoErrorCode.ERR_VIDEO_ANDROID_002,
                        "camera2CapturerException$camera2CapturerException"
                    )
                )
            }
        }
    }

    private fun getInitCameraId(
        cameraIdMap: MutableMap<Source?, String?>,
        source: Source
    ): String {
        // Tries the requested facing first, then the opposite facing, so a back-only device asked
        // for FRONT_CAMERA starts on its back camera.
        var cameraId = cameraIdMap[source]
        if (cameraId == null) {
            cameraId = cameraIdMap[if ((source == Source.FRONT_CAMERA)) Source.BACK_CAMERA else Source.FRONT_CAMERA]
        }
        if (cameraId == null) {
            // With no front or back camera mapped, a one-space string is passed on as the camera
            // id.
            cameraId = " "
        }
        return cameraId
    }


    enum class Source {
        FRONT_CAMERA,
        BACK_CAMERA
    }
}
