/*
 * Decides when a stream of JPEG frames has produced an acceptable face capture. Each frame is
 * decoded, turned into a YUV image rotated by 90 and analysed by DaonFace on a single-thread
 * executor. The analysis callback tracks face continuity and stores quality scores, and the event
 * callback counts liveness events and checks that the event images show one face.
 * isLastImageSuitableForCapturing reports success once enough good scores and events exist, then
 * clears everything. Counters, the score buffer and the timeout are shared by callback threads,
 * the timer and the caller under lock.
 */
package com.qualevik.sdk.face.capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.qualevik.sdk.face.DaonFace
import com.qualevik.sdk.face.Result
import com.qualevik.sdk.face.ScoreBuffer
import com.qualevik.sdk.face.YUV

import java.io.ByteArrayInputStream
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.detection.interfaces.AutocaptureFaceDetector

class DaonFaceDetector(context: Context, options: Int, params: Bundle, deviceUprightDetection: Boolean) :
        AutocaptureFaceDetector<Jpeg, Unit>, AutoCloseable {
    private var options = options
    private lateinit var daonFace: DaonFace
    private var eventsDetected = 0
    private val handler = Handler(Looper.getMainLooper())
    private var lock = Object()
    /**
     * Number of required liveness event kinds: one for passive liveness (V1 or V2) and one for
     * blink, so it is 0, 1 or 2.
     */
    private var allEvents = 0
    private var capacity = 5
    /**
     * Holds up to capacity scored frames, and capture can only complete once it is full.
     */
    private var scoreBuffer = ScoreBuffer<YUV>(capacity, 5000)
    private var trackingFace = false
    private var deviceUprightDetection = false
    private var executor = Executors.newSingleThreadExecutor()
    private var livenessEventImages = ArrayList<YUV>()
    private val livenessTimeout = 3000L
    private val executorService = Executors.newScheduledThreadPool(1)
    private var timeoutFuture: ScheduledFuture<*>? = null

    internal var onDetectionResultListener: DaonFaceDetectorListener? = null

    /**
     * Example: options 4 or 0x40 or 1 gives allEvents 2, so 0x10 is added before DaonFace is
     * created with the final flags.
     */
    init {
        // Passive liveness (V1 or V2)
        if (hasOption(64) || hasOption(512)) {
            allEvents++
        }

        // Blink detection
        if (hasOption(1)) {
            allEvents++
        }

        // More than one liveness event is required
        if (allEvents > 1) {
            this.options = options or 0x10
        }

        val license = params.getString("sdk.settings.license")
        daonFace = if (license == null) {
            DaonFace(context, this.options)
        } else {
            val licenseData = license!!.toByteArray()
            val inputStream = ByteArrayInputStream(licenseData)

            DaonFace(context, this.options, inputStream)
        }

        this.deviceUprightDetection = deviceUprightDetection

        // These three keys are overwritten whatever the caller passed, while the centered
        // threshold gets 5.0 only when absent; all writes go into the caller's Bundle.
        params.putInt("quality.settings.framerate", -1)
        params.putInt("liveness.settings.frames", 0)
        params.putBoolean("liveness.settings.template", false)
        if (!params.containsKey("quality.threshold.centered")) {
            params.putFloat("quality.threshold.centered", 5.0f)
        }

        daonFace.configuration = params
    }

    /**
     * While DaonFace reports a zero image width and no eye distance threshold is set, one is
     * derived from the frame width, for example 640 × 0.75 × 0.25 = 120.
     */
    override fun detect(image: Jpeg) {
        if (daonFace.imageSize.width == 0 && daonFace.configuration != null
                && !daonFace.configuration.containsKey("quality.threshold.eye.distance")) {
            val eyeDistance = image.size.width * 0.75f * 0.25f
            Log.d("DaonFaceDetector", "Image size: ${image.size.width}x${image.size.height}")
            Log.d("DaonFaceDetector", "Eye distance: ${eyeDistance.toInt()}")

            daonFace.configuration?.putInt("quality.threshold.eye.distance", eyeDistance.toInt())
        }

        val bitmap = BitmapFactory.decodeByteArray(image.content, 0, image.content.size)

        // With blink detection, each frame is analysed on a new thread; otherwise it is analysed
        // on the calling thread.
        if (hasOption(1)) {
            thread {
                analyze(bitmap)
            }
        } else {
            analyze(bitmap)
        }
    }

    /**
     * A positive answer triggers a reset so the next capture starts empty, and the value returned
     * is the one computed before that reset.
     */
    override fun isLastImageSuitableForCapturing(): Boolean {
        val isComplete = isCaptureComplete()
        if (isComplete) {
            reset("done")
        }

        return isComplete
    }

    /**
     * shutdown lets analysis tasks that are already queued run, while shutdownNow also drops a
     * pending timeout.
     */
    override fun close() {
        reset("close")

        daonFace.stop()
        executor.shutdown()
        executorService.shutdownNow()
    }

    /**
     * True only when every bit of option is set in options.
     */
    private fun hasOption(option: Int): Boolean {
        return options and option == option
    }

    private fun analyze(bitmap: Bitmap) {
        val image = YUV(bitmap)

        // Once capture is complete, further results are ignored and not forwarded until a reset.
        daonFace.analyze(image.rotate90(), executor).addAnalysisListener { result, image ->
            if (!isCaptureComplete()) {
                // If a face was tracked on the previous result and is missing now, the whole
                // capture restarts.
                if (lostTrackedFace(result)) {
                    reset("continuity")
                } else if (setTrackingFace(result)) {
                    startLivenessTimer()

                    if (isQualityImage(result)) {
                        synchronized(lock) {
                            scoreBuffer.add(image, result.qualityResult.getFaceImageScore().toDouble())
                        }
                    }
                }

                // Every result before completion reaches the listener on the main thread,
                // including results that caused a reset.
                handler.post {
                    onDetectionResultListener?.onDetectionResult(result)
                }
            }
        }.addEventDetectedListener { _, eventType, image ->
            synchronized(lock) {
                // Counted for every event type, including the one that leads to a reset below.
                eventsDetected++

                if (image != null) {
                    livenessEventImages.add(image)
                }
            }

            // Only the first two stored event images are compared, and a mismatch discards all
            // progress.
            if (!matchEventImages(livenessEventImages)) {
                reset("continuity")
            }

            // Clearing the scores means the full buffer of scored frames must come after the event
            // logged as a blink.
            if (eventType == 1) {
                synchronized(lock) {
                    scoreBuffer.clear()
                }
                Log.d("DaonFaceDetector", "Blink event detected")
            }

            // Cancels the V1 timeout but leaves timeoutFuture set, so startLivenessTimer will not
            // schedule another until a reset.
            if (eventType == 5) {
                synchronized(lock) {
                    timeoutFuture?.cancel(false)
                }

                Log.d("DaonFaceDetector", "Passive event detected")
            }

            if (eventType == 4) {
                reset("spoof")
            }
        }
    }

    private fun lostTrackedFace(result: Result): Boolean {
        synchronized(lock) {
            return trackingFace && !result.isTrackingFace
        }
    }

    private fun setTrackingFace(result: Result): Boolean {
        synchronized(lock) {
            trackingFace = result.isTrackingFace
            return trackingFace
        }
    }

    /**
     * Example with capacity 5 and allEvents 2: five scores averaging above 1.0 and two events are
     * needed, so four scores or one event returns false.
     */
    private fun isCaptureComplete(): Boolean {
        synchronized(lock) {
            if (scoreBuffer.size() < capacity || scoreBuffer.average <= 1.0) {
                return false
            }

            if (allEvents != 0 && eventsDetected < allEvents) {
                return false
            }

            return true
        }
    }

    /**
     * The upright check applies only when enabled, and every other condition, including no mask,
     * must hold.
     */
    private fun isQualityImage(result: Result): Boolean {
        val isDeviceUpright = if (deviceUprightDetection) result.isDeviceUpright else true
        return result.qualityResult.hasFace() && result.qualityResult.hasAcceptableQuality() && result.qualityResult.hasAcceptableEyeDistance()
                && result.qualityResult.hasEyesOpen() && result.qualityResult.isFaceCentered && isDeviceUpright && !result.qualityResult.hasMask()
    }

    private fun startLivenessTimer() {
        // Only passive liveness V1 uses the timeout
        if (!hasOption(64)) {
            return
        }

        // Scheduled at most once per reset cycle, from the first tracked frame; after 3000 ms it
        // resets everything unless it is cancelled first.
        synchronized(lock) {
            if (timeoutFuture == null) {
                timeoutFuture = executorService.schedule({
                    reset("timeout")
                }, livenessTimeout, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * daonFace.reset runs outside the lock, and cancel(false) does not interrupt a timeout that is
     * already running, since that task calls reset itself.
     */
    private fun reset(source: String) {
        daonFace.reset()

        synchronized(lock) {
            trackingFace = false
            eventsDetected = 0
            livenessEventImages.clear()
            scoreBuffer.clear()
            timeoutFuture?.cancel(false)
            timeoutFuture = null
        }

        Log.d("DaonFaceDetector", "Reset: $source")
    }

    /**
     * Images are rotated by 270 before templating; fewer than two images, a null template or a
     * thrown exception all return true, so only a completed match scoring at most 0.7264 reports a
     * different face.
     */
    private fun matchEventImages(images: List<YUV>): Boolean {
        if (images.size > 1) {
            Log.d("DaonFaceDetector", "Face continuity: Checking ...")

            try {
                val template1 = daonFace.template(images.get(0).rotate270())
                if (template1 != null) {
                    val template2 = daonFace.template(images.get(1).rotate270())
                    if (template2 != null) {
                        val result = daonFace.match(template1, template2)
                        Log.d("DaonFaceDetector", "Face continuity: Score: ${result.score}")
                        return (result.score > 0.7264f)
                    }
                }
            } catch (ex: Exception) {
                Log.d("DaonFaceDetector", "Face continuity: Template generation failed.")
            }
        }

        return true
    }
}
