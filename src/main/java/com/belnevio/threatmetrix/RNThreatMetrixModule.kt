/*
 * Exposes the TMXProfiling singleton to JavaScript. init configures that singleton, with a
 * 10-second connection timeout and optional certificate hashes, and every other method calls the
 * same instance. Each profile method builds optional TMXProfilingOptions (none, a session ID, or a
 * location converted from a JS map). It then resolves its promise through CompletionNotifier once
 * profiling ends.
 */
package com.belnevio.threatmetrix

import android.location.Location
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.tortazo.threatmetrix.TMXConfig
import com.tortazo.threatmetrix.TMXProfiling
import com.tortazo.threatmetrix.TMXProfilingConnectionsInterface
import com.tortazo.threatmetrix.TMXProfilingOptions
import com.tortazo.threatmetrix.tmxprofilingconnections.TMXProfilingConnections
import java.util.Arrays
import java.util.concurrent.TimeUnit

class RNThreatMetrixModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun init(config: ReadableMap) {
    val orgId = config.getString(kOrganizationId)
    // orgId, registerForLocationServices and fingerprintServer are read without hasKey checks,
    // unlike certificateHashes below.
    val registerForLocationServices =
      config.getBoolean(kRegisterForLocationServices)
    val fingerprintServer = config.getString(kFingerprintServer)
    var connectionsInterface: TMXProfilingConnectionsInterface = TMXProfilingConnections()
      .setConnectionTimeout(10, TimeUnit.SECONDS)
    // Hashes replace the default connections only when the key exists and the array is non-empty.
    // An empty array keeps the timeout-only connections built above.
    if (config.hasKey(kCertificateHashes)) {
      val array: ReadableArray =
        checkNotNull(config.getArray(kCertificateHashes))
      if (array.size() > 0) {
        // The JS values are copied into a String array sized to the input so they can be spread
        // into the list that setCertificateHashes takes.
        val certificateHashes: Array<String> = array.toArrayList()
          .toArray(arrayOfNulls<String>(array.size())) as Array<String>
        connectionsInterface = TMXProfilingConnections().setConnectionTimeout(10, TimeUnit.SECONDS)
          .setCertificateHashes(Arrays.asList(*certificateHashes))
      }
    }
    // This TMXConfig shadows the ReadableMap parameter, so the JS map cannot be reached below this
    // line.
    val config: TMXConfig = TMXConfig()
      .setContext(reactContext)
      .setOrgId(orgId)
      .setRegisterForLocationServices(registerForLocationServices)
      .setFPServer(fingerprintServer)
      .setProfilingConnections(connectionsInterface)
    TMXProfiling.getInstance().init(config)
  }

  @ReactMethod
  fun doProfileWithoutSessionId(promise: Promise) {
    TMXProfiling.getInstance().profile(CompletionNotifier(promise))
  }

  @ReactMethod
  fun doProfileWithLocation(config: ReadableMap, promise: Promise) {
    val location: Location = buildLocation(config)

    val options: TMXProfilingOptions = TMXProfilingOptions().setLocation(location)
    TMXProfiling.getInstance().profile(options, CompletionNotifier(promise))
  }

  @ReactMethod
  fun doProfileRequest(sessionId: String?, promise: Promise) {
    val options: TMXProfilingOptions = TMXProfilingOptions().setSessionID(sessionId)

    TMXProfiling.getInstance().profile(options, CompletionNotifier(promise))
  }

  @ReactMethod
  fun doPackageScan(promise: Promise) {
    promise.resolve(TMXProfiling.getInstance().scanPackages())
  }

  @ReactMethod
  fun updateLocationServices(enabled: Boolean, promise: Promise) {
    // Location services are paused exactly when enabled is false. The promise resolves with the
    // requested flag, not with a state read back from the SDK.
    TMXProfiling.getInstance().pauseLocationServices(!enabled)
    promise.resolve(enabled)
  }

  /**
   * Altitude, mock and altitudeAccuracy are copied only when present. Latitude, longitude,
   * accuracy and timestamp are always read. JS numbers arrive as doubles, so accuracy is narrowed
   * to Float and the timestamp is truncated, e.g. 1234.9 becomes 1234.
   */
  private fun buildLocation(options: ReadableMap): Location {
    val location = Location("")
    if (options.hasKey("altitude")) {
      location.altitude = options.getDouble("altitude")
    }

    if (options.hasKey("mock")) {
      location.isMock = options.getBoolean("mock")
    }

    if (options.hasKey("altitudeAccuracy")) {
      location.verticalAccuracyMeters = options.getDouble("altitudeAccuracy").toFloat()
    }

    location.latitude = options.getDouble("latitude")
    location.longitude = options.getDouble("longitude")
    location.accuracy = options.getDouble("accuracy").toFloat()
    location.time = options.getDouble("timestamp").toLong()

    return location
  }

  companion object {
    const val NAME = "RNThreatMetrix"
    /**
     * Keys read from the map passed to init.
     */
    private const val kOrganizationId = "orgId"
    private const val kRegisterForLocationServices = "registerForLocationServices"
    private const val kFingerprintServer = "fingerprintServer"
    private const val kCertificateHashes = "certificateHashes"
  }
}
