/*
 * Drives the proximity sensor during a call. A registered sensor listener turns the screen off
 * with a proximity wake lock when something is near, turns it back on when the object moves away,
 * and sends a proximity event on each reading. The wake lock is set up once at construction; the
 * listener is made in startProximitySensor and dropped in stopProximitySensor. If the device lacks
 * that wake lock level, the lock stays null and screen changes are skipped, while events still go
 * out.
 */
package com.belnevio.react.RNTwilioVoice.implement.services

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager
import android.os.PowerManager.WakeLock
import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceError
import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceErrorCode
import com.belnevio.react.RNTwilioVoice.implement.error.TwilioVoiceErrorListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap

class ProximityService constructor(
  context: ReactApplicationContext,
  private val eventService: EventService,
  private val voiceErrorListener: TwilioVoiceErrorListener?
) {
  private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
  private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val proximitySensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
  private var proximityWakeLock: WakeLock? = null
  private var proximityListener: SensorEventListener? = null

  companion object {
    /**
     * Milliseconds, so a held lock is let go after ten minutes even if it is never released.
     */
    private const val TIME_OUT = 600000L
  }

  init {
    initProximityWakeLock()
  }

  private fun initProximityWakeLock() {
    try {
      if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
        proximityWakeLock = powerManager
          .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "RNTwilioVoice:wakelock")
        // Not counted, so one release undoes any number of acquires.
        proximityWakeLock?.setReferenceCounted(false)
      }
    } catch (e: Exception) {
      // Reported as non-fatal; construction still completes, with no lock.
      sendError(
        TwilioVoiceError(
          false,
          TwilioVoiceErrorCode.ERR_VOICE_ANDROID_004,
          "Failed to get proximity screen locker.$e"
        )
      )
    }
  }

  private fun turnScreenOn() {
    proximityWakeLock?.let { wakeLock ->
      synchronized(wakeLock) {
        if (wakeLock.isHeld) {
          // The flag keeps the screen off until the sensor no longer reads near.
          wakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
        }
      }
    }
  }

  private fun turnScreenOff() {
    proximityWakeLock?.let { wakeLock ->
      synchronized(wakeLock) {
        if (!wakeLock.isHeld) {
          wakeLock.acquire(TIME_OUT)
        }
      }
    }
  }

  private fun initProximitySensorEventListener() {
    // Keeps repeated starts from building a second listener.
    if (proximityListener != null) {
      return
    }

    proximityListener = object : SensorEventListener {
      override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
      }

      override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (proximitySensor != null && sensorEvent.sensor.type == Sensor.TYPE_PROXIMITY) {
          // Near means below the sensor's maximum range: with a 5.0 maximum, a reading of 0.0 is
          // near and 5.0 is far.
          val isNear: Boolean = sensorEvent.values[0] < (proximitySensor?.maximumRange ?: 5f)

          if (isNear) {
            turnScreenOff()
          } else {
            turnScreenOn()
          }

          val params: WritableMap = Arguments.createMap()
          params.putBoolean("isNear", isNear)
          eventService.sendEvent(EventType.PROXIMITY, params)
        }
      }
    }
  }

  fun startProximitySensor() {
    initProximitySensorEventListener()
    val proximityListener = proximityListener ?: return
    sensorManager.registerListener(
      proximityListener,
      proximitySensor,
      SensorManager.SENSOR_DELAY_NORMAL
    )
  }

  fun stopProximitySensor() {
    proximityListener?.let {
      sensorManager.unregisterListener(it)
      // Cleared so the next startProximitySensor builds and registers a fresh listener.
      proximityListener = null
    }
    // A call that ends near the ear leaves the screen off only until the phone moves away.
    turnScreenOn()
  }

  private fun sendError(error: TwilioVoiceError) {
    if (voiceErrorListener != null) {
      voiceErrorListener.didReceiveError(error)
    }
  }
}
