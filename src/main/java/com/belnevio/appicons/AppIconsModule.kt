package com.belnevio.appicons

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AppIconsModule(
  private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    /**
     * The JavaScript side finds this module by this name, so renaming it breaks every caller.
     */
    const val NAME = "RNAppIcons"
  }

  override fun getName() = NAME

  /**
   * Checks if the current platform supports changing the app's icon at runtime.
   *
   * @param promise - A Promise that resolves to false, as Android is not supported.
   */
  @ReactMethod
  fun isSupported(promise: Promise) {
    // Resolves rather than rejects, so callers can check support without handling an error.
    promise.resolve(false)
  }

  /**
   * Gets the current app icon name.
   *
   * @param promise - A Promise that is always rejected, as Android is not supported.
   */
  @ReactMethod
  fun getAppIcon(promise: Promise) {
    // Always rejects; callers should call isSupported first.
    promise.reject("[Android] Platform not supported")
  }

  /**
   * Sets a new app icon for the current platform.
   *
   * @param iconName - The name of the new app icon to set.
   * @param promise - A Promise that is always rejected, as Android is not supported.
   */
  @ReactMethod
  fun setAppIcon(iconName: String, promise: Promise) {
    // iconName is ignored and nothing changes.
    promise.reject("[Android] Platform not supported")
  }
}
