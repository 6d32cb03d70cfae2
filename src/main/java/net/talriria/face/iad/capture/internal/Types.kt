package net.talriria.face.iad.capture.internal

import android.util.Size
import androidx.camera.core.ImageInfo

/** A frame compressed to JPEG; compressionTimestamp and timestamp are wall-clock ms. */
class CapturedJpeg(val content: ByteArray, val size: Size, val imageInfo: ImageInfo, val compressionTimestamp: Long) {
    val timestamp: Long get() = compressionTimestamp

    /** The sensor time of the frame on the wall clock, the same scale as RotationTracker's keys. */
    val captureTimeMillis: Long = TimeSource.bootTimeMs() + imageInfo.timestamp / 1_000_000
}

class EncryptionOptions(val derPublicKey: ByteArray?, val keyId: String?)

data class PayloadHeader(val label: String?)

internal class PngImage(val content: ByteArray)

internal interface TimedSample {
    val timestamp: Long
}

internal interface DetectorHandle {
    fun submitImage(image: CapturedJpeg)
    fun isLastImageSuitable(): Boolean
}

internal typealias GridCropResult = ArrayList<FaceCrop>

internal enum class FaceCheckResult { Yes, No, Unknown }
internal enum class KeepStrategy { NoLessThenPeriod, NoMoreThenPeriod }
internal enum class CaptureEvent { DetectionStarted, Autocapturer }
internal enum class PayloadSize { LARGE, SMALL }
enum class ResolutionMode { PreferCaptureRateOverHigherResolution }
enum class AspectRatioStrategy { Ratio16To9 }
enum class CaptureMode { Visible }
enum class CaptureSettings { Face }

internal object ThreadPools {
    fun newWorkerPool(): GatedExecutor = GatedExecutor(IdleExecutorCheck)
}

/**
 * Sensor and frame timestamps count nanoseconds from boot; adding them to the wall-clock time of
 * the boot gives wall-clock ms.
 */
internal object TimeSource {
    fun bootTimeMs(): Long = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime()
}

internal object CallerLog {
    private const val TAG = "IadCapture"
    fun d(message: String) { android.util.Log.d(TAG, message) }
    fun info(message: String) { android.util.Log.i(TAG, message) }
    fun logError(message: String, error: Throwable) { android.util.Log.e(TAG, message, error) }
}

/** Hidden strings: this body decodes nothing. */
internal object EncodedStrings {
    fun decode(index: Int): String = ""
}

/** Hidden strings: this body decodes nothing. */
internal object StringTable {
    val firstString: String = ""
    val thirdLines: Array<String> = emptyArray()
}
