/*
 * Combines the latest accelerometer and magnetometer readings into an orientation and records one
 * angle in degrees per event time, dropping entries older than staleThresholdMs. findRotationAt
 * returns the angle recorded nearest a requested time within a tolerance. The map is shared
 * between the sensor callback and readers and is guarded by lock. stopCollecting and close
 * unregister the listener only while collecting is true.
 */
package net.talriria.face.iad.capture.internal

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

class RotationTracker @JvmOverloads constructor(
    context: Context,
    private val staleThresholdMs: Long = 10_000,
) : SensorEventListener, AutoCloseable {
    /**
     * Lazy, so the system service is not looked up until a sensor or stopCollecting needs it.
     */
    val sensorManager: Lazy<SensorManager> = lazy { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    /**
     * Null when the device has no such sensor.
     */
    val accelerometerSensor: Lazy<Sensor?> = lazy { sensorManager.value.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) }
    val magnetometerSensor: Lazy<Sensor?> = lazy { sensorManager.value.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) }

    /**
     * Keys are event times in milliseconds and values are angles in degrees; one entry per time,
     * so a repeated time overwrites.
     */
    private val rotationsByTime = mutableMapOf<Long, Int>()
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    private val accelerometerValues = FloatArray(3)
    private val magnetometerValues = FloatArray(3)

    private val lock = Any()

    var collecting = false

    override fun onSensorChanged(event: SensorEvent) {
        val begin = System.currentTimeMillis()
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                // Only the first three values are copied. Each sensor's last reading is kept, so
                // an event from either sensor can complete a matrix.
                System.arraycopy(
                    event.values,
                    0,
                    accelerometerValues,
                    0,
                    accelerometerValues.size,
                )
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(
                    event.values,
                    0,
                    magnetometerValues,
                    0,
                    magnetometerValues.size,
                )
            }
        }

        // Update rotation matrix, which is needed to update orientation angles.
        val success = SensorManager.getRotationMatrix(
            rotationMatrix,
            null,
            accelerometerValues,
            magnetometerValues,
        )

        // When the readings give no valid rotation matrix, nothing is recorded for this event.
        if (success) {
            SensorManager.getOrientation(rotationMatrix, orientation)
            synchronized(lock) {
                // event.timestamp is in nanoseconds, so 5_000_000_000 adds 5000 ms to
                // TimeSource.bootTimeMs().
                val currentTime = TimeSource.bootTimeMs() + event.timestamp / 1_000_000
                CallerLog.d(
                    "Rotation data before removing stale data: " +
                        rotationsByTime.entries.map { it.toString() }.joinToString(),
                )
                // filterKeys builds a separate map, so removing from rotationsByTime inside
                // forEach does not modify the map being iterated. With the 10_000 ms default, an
                // entry at 1000 is dropped once currentTime reaches 11_001.
                rotationsByTime
                    .filterKeys { timestamp -> currentTime - timestamp > staleThresholdMs }
                    .forEach { (timestamp, _) ->
                        CallerLog.d("Remove stale data with timestamp $timestamp")
                        rotationsByTime.remove(timestamp)
                    }
                // Store the rotation angle in degrees at the current time.
                rotationsByTime[currentTime] = orientation[IDX_CAMERA_ROTATION].toDegrees()
            }
        }
        CallerLog.d("Latency for adding rotation is " + (System.currentTimeMillis() - begin) + " ms")
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    /**
     * Keeps entries within maxOffsetInMs on either side, inclusive, and returns the closest one,
     * or null if none. E.g. for 1000 with offset 100, entries at 950 and 1040 give 1040. On a tie,
     * the entry stored first wins.
     */
    fun findRotationAt(timeUtcInMs: Long, maxOffsetInMs: Long): Int? {
        CallerLog.d("Called with timeUtcInMs=$timeUtcInMs, maxOffsetInMs=$maxOffsetInMs")
        synchronized(lock) {
            CallerLog.d("Rotations before validation: ${rotationsByTime.entries.map { it.toString() }.joinToString()}")
            val validRotations =
                rotationsByTime.filterKeys { it >= timeUtcInMs - maxOffsetInMs && it <= timeUtcInMs + maxOffsetInMs }
            CallerLog.d("Valid rotations: ${validRotations.entries.map { it.toString() }.joinToString()}")
            val closest = validRotations.entries.minByOrNull { abs(timeUtcInMs - it.key) }?.value
            CallerLog.d("Found rotation: $closest")
            return closest
        }
    }

    /**
     * stopCollecting takes the same lock again, which is allowed because the monitor is reentrant.
     */
    override fun close() {
        CallerLog.d("Close ${RotationTracker::class.simpleName}")
        synchronized(lock) {
            stopCollecting()
            rotationsByTime.clear()
        }
    }

    /**
     * Converts radians to degrees and truncates toward zero; e.g. -0.5 rad is -28.6° and becomes
     * -28.
     */
    private fun Float.toDegrees(): Int = (Math.toDegrees(this.toDouble())).toInt()

    fun stopCollecting() = synchronized(lock) {
        if (collecting) {
            CallerLog.d("End collect device rotation information")
            sensorManager.value.unregisterListener(this)
            collecting = false
        }
    }

    companion object {
        /**
         * Index 2 of getOrientation's output is the roll angle.
         */
        private const val IDX_CAMERA_ROTATION = 2

        @JvmStatic
        fun RotationTracker.findRotationNear(timeUtcInMs: Long) =
            this.findRotationAt(timeUtcInMs, 100)
    }
}
