/*
 * Exposes device-security checks and app-control actions to React Native JavaScript under the name
 * in NAME, and each check answers through a Promise. At construction it registers a broadcast
 * receiver that sends screen-lock changes to JavaScript as onDeviceLocked events, so events can
 * arrive before any method is called. The hooking, tamper and root checks are separate:
 * isAppCompromised combines installed-package lookups with a stack-trace scan, isAppTampered runs
 * three debugger checks in order, and the shared rootBeer instance handles root detection. Other
 * methods query the keyguard, connectivity and package manager, switch the locale, or finish the
 * activity and the process.
 */
package com.belnevio.shared.library

import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Debug

import com.belnevio.shared.library.security.SecurityUtils
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.scottyab.rootbeer.RootBeer
import com.yariksoffice.lingver.Lingver

import java.util.Locale
import kotlin.system.exitProcess

class DragonSharedLibraryModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  companion object {
    const val NAME = "DragonSharedLibrary"
  }
  /**
   * Error code used for every rejection from isAppTampered.
   */
  val ERR_APP_TEMPERED = "ERR_APP_TEMPERED"
  /**
   * Event name the receiver emits, with true for locked and false for unlocked.
   */
  val DEVICE_LOCKED_EVENT_NAME = "onDeviceLocked"

  private val mActivityEventListener: ActivityEventListener =
    object : BaseActivityEventListener() {
      override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
      }
    }

  /**
   * Property initializers and init blocks run in declaration order, so the receiver is registered
   * before rootBeer is assigned; registerScreenLockReceiver must not touch rootBeer.
   */
  init {
    registerScreenLockReceiver()
  }

  /**
   * RootBeer logging is turned off, and this one instance is reused by every checkIsDeviceRooted
   * call.
   */
  private val rootBeer: RootBeer = RootBeer(reactContext).apply {
    setLogging(false)
  }

  init {
    reactContext.addActivityEventListener(mActivityEventListener)
  }

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun completeIntentRequest(promise: Promise) {
    // Finishes the current activity if there is one, and resolves with null in either case.
    reactContext.currentActivity?.finish()
    promise.resolve(null)
  }


  @ReactMethod
  fun isAppCompromised(promise: Promise) {
    // Looks up two package names; either one being installed is enough to make the result true.
    val isMagiskAppInstalled = isAppInstalled("com.topjohnwu.magisk", reactContext);
    val isXposedInstalled = isAppInstalled("de.robv.android.xposed.installer", reactContext);
    var isHookingFrameworkFound = isMagiskAppInstalled || isXposedInstalled;

    try {
      // Throwing and then catching locally captures a stack trace of the current call chain, which
      // the loop below inspects.
      throw Exception()
    } catch (e: Exception) {
      var iCount = 0
      for (element in e.stackTrace) {
        // The flag is set when a second frame from ZygoteInit appears; a single frame does not set
        // it.
        if (element.className == "com.android.internal.os.ZygoteInit") {
          iCount++
          if (iCount == 2) {
            isHookingFrameworkFound = true
          }
        }
        if (element.className == "com.saurik.substrate.MS$2" && element.methodName == "invoked") {
          isHookingFrameworkFound = true
        }
        if (element.className == "de.robv.android.xposed.XposedBridge" && element.methodName == "main") {
          isHookingFrameworkFound = true
        }
        if (element.className == "de.robv.android.xposed.XposedBridge" && element.methodName == "handleHookedMethod") {
          isHookingFrameworkFound = true
        }
      }
    } finally {
      // Because this is in finally, the promise is resolved once, whatever the scan finds.
      promise.resolve(isHookingFrameworkFound)
    }
  }

  @ReactMethod
  fun isAppTampered(promise: Promise) {
    // The checks run in this order, and the first one that hits rejects the promise, so only one
    // reason is reported; true is resolved only when all three pass.
    if (isDebuggable()) {
      promise.reject(ERR_APP_TEMPERED, "Debuggable flag is detected")
      return
    }
    if (detectDebugger()) {
      promise.reject(ERR_APP_TEMPERED, "Debugger is connected")
      return
    }
    if (isWaitingForDebugger()) {
      promise.reject(ERR_APP_TEMPERED, "App is waiting for debugger")
      return
    }
    promise.resolve(true)
  }

  fun isDebuggable(): Boolean {
    return (reactContext.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
  }

  fun isWaitingForDebugger(): Boolean = Debug.waitingForDebugger()

  fun detectDebugger(): Boolean = Debug.isDebuggerConnected()

  fun isAppInstalled(packageName: String, context: Context): Boolean {
    val packageManager = context.packageManager
    return try {
      // getApplicationInfo throws when the package is absent, and the catch turns that into false.
      packageManager.getApplicationInfo(packageName, 0)
      true
    } catch (e: Exception) {
      false
    }
  }

  @ReactMethod
  fun getSideLoadedAppWithExcessivePermissions(
    whitelistedPackagesString: String,
    scanAppPermissions: Boolean,
    promise: Promise
  ) {
    val packageManager = reactContext.packageManager
    // Splits on semicolons and drops trailing empty entries, so "a;b;" gives [a, b].
    val whitelistedPackages = whitelistedPackagesString
      .splitToSequence(";")
      .toList()
      .dropLastWhile { it.isEmpty() }
      .toTypedArray()
      .asList()

    try {
      val packages = packageManager.getInstalledPackages(
        PackageManager.GET_META_DATA or PackageManager.GET_PERMISSIONS
      )

      val returnArray = Arguments.createArray()
      // A package is returned only if it passes every filter below: it is not a system app, is not
      // whitelisted, was not installed from a trusted source, and is bound to a system
      // accessibility service.
      for (pkg in packages) {
        // Skip system apps
        if (SecurityUtils.isSystemApp(pkg.applicationInfo!!.flags)) {
          continue
        }

        // Skip whitelisted packages
        val pkgName = pkg.packageName
        if (whitelistedPackages.contains(pkgName)) {
          continue
        }

        // Skip packages that are installed from a trusted source
        if (SecurityUtils.isAppInstalledFromTrustedSource(packageManager, pkgName)) {
          continue
        }
        // If it's a side-loaded app - check if it's bound to any system accessibility service
        if (!SecurityUtils.isAppBoundToSystemAccessibilityService(reactContext, pkgName)) {
          continue
        }
        // Pick other info
        val pkgData = Arguments.createMap()
        pkgData.putString("packageName", pkgName)
        // Pick app name
        val mgPackageLabel = pkg.applicationInfo!!.loadLabel(packageManager)
        // Trims leading and trailing characters whose code is at or below the space character.
        pkgData.putString("appName", mgPackageLabel.toString().trim { it <= ' ' })
        // Pick permissions
        val mgRequestedPermissions = pkg.requestedPermissions
        // Permissions are attached only when the caller asked for them and the package declares
        // some; otherwise the key is left out.
        if (mgRequestedPermissions != null && scanAppPermissions) {
          val permissionArray = Arguments.createArray()
          for (permission in mgRequestedPermissions) {
            permissionArray.pushString(permission)
          }
          pkgData.putArray("requestedPermissions", permissionArray)
        }
        returnArray.pushMap(pkgData)
      }
      promise.resolve(returnArray)
    } catch (ex: Exception) {
      // Any failure rejects the whole call, and partial results are discarded.
      promise.reject(ex)
    }
  }

  @ReactMethod
  fun isPasscodeSet(promise: Promise) {
    val keyguardManager =
      reactApplicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    // isDeviceSecure is true when a PIN, pattern or password is set, or a SIM card is locked.
    promise.resolve(keyguardManager.isDeviceSecure)
  }

  @ReactMethod
  fun setLocale(locale: String) {
    // Any tag starting with zh, for example "zh-CN", maps to traditional Chinese; every other tag
    // maps to English.
    val locale = if(locale.startsWith("zh")) {
      Locale.TRADITIONAL_CHINESE
    } else {
      Locale.ENGLISH
    }
    Lingver.getInstance().setLocale(reactContext, locale)
    val activity: Activity? = currentActivity
    if (activity != null) {
      val intent = Intent()
      // Starts UpdateLanguageActivity with transitions disabled, so no animation is shown; with no
      // current activity, the locale is stored but no screen is started.
      intent.setClass(reactContext, UpdateLanguageActivity::class.java)
      activity.startActivity(intent)
      activity.overridePendingTransition(0, 0)
    }
  }

    @ReactMethod
    fun forceExitApp() {
      // Does nothing when no activity is current; otherwise it finishes the activity and ends the
      // process with status 0.
      val activity: Activity? = currentActivity
        if (activity != null) {
          activity.finish()
          exitProcess(0)
        }
    }

  @ReactMethod
  fun startScreenMirroringDetection(enable: Boolean) {
    // Passes the flag straight to ScreenMirroringProtector, so detection is turned on or off
    // there.
    ScreenMirroringProtector.setEnabled(enable)
  }

  @ReactMethod
  fun checkIsVpnConnected(promise: Promise) {
    val cm = reactContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networks = cm.allNetworks
    for (n in networks) {
      val nCaps = cm.getNetworkCapabilities(n)
      // A network with null capabilities counts as not VPN; the first VPN network resolves true
      // and ends the loop.
      if (nCaps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
        promise.resolve(true); return
      }
    }
    promise.resolve(false)
  }

  @ReactMethod
  fun checkIsDeviceRooted(promise: Promise) {
    promise.resolve(rootBeer.isRooted)
  }

  private fun sendScreenLockEvent(isLocked: Boolean) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(DEVICE_LOCKED_EVENT_NAME, isLocked)
  }

  private fun registerScreenLockReceiver() {
    if(reactContext == null) return
    val filter = IntentFilter().apply {
      addAction(Intent.ACTION_SCREEN_OFF)
      addAction(Intent.ACTION_USER_PRESENT)
    }
    reactContext.registerReceiver(object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        if(intent.action == null) return
        // Screen off reports locked, ACTION_USER_PRESENT (sent after the user unlocks) reports
        // unlocked, and other actions are ignored.
        when(intent.action) {
          Intent.ACTION_SCREEN_OFF -> {
            sendScreenLockEvent(true)
          }
          Intent.ACTION_USER_PRESENT -> {
            sendScreenLockEvent(false)
          }
        }
      }
    }, filter)
  }

  @ReactMethod
  fun isDeviceLocked(promise: Promise) {
    try {
      val keyguardManager = reactApplicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
      // isKeyguardLocked gives the current lock state, while isPasscodeSet reports whether a lock
      // is configured at all.
      promise.resolve(keyguardManager.isKeyguardLocked)
    } catch (ex: Exception) {
      promise.reject("LOCK_STATE_ERROR", ex)
    }
  }
}
