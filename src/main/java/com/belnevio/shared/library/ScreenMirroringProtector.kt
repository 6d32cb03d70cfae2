package com.belnevio.shared.library

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

/**
 * Keeps the app's screen off mirrored and cast displays: while enabled and Android reports a
 * display beside the built-in one, the current activity's window is made secure, so other displays
 * and screen captures show it blank. MainApplication calls init.
 */
object ScreenMirroringProtector : Application.ActivityLifecycleCallbacks, DisplayManager.DisplayListener {
  private val mainHandler = Handler(Looper.getMainLooper())
  private lateinit var displayManager: DisplayManager
  private var activity: Activity? = null
  private var secured: Activity? = null
  private var enabled = false

  fun init(application: Application) {
    displayManager = application.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    application.registerActivityLifecycleCallbacks(this)
  }

  /** Turns detection on or off; the window is changed on the main thread. */
  fun setEnabled(enable: Boolean) {
    mainHandler.post {
      if (enable != enabled) {
        enabled = enable
        if (enable) displayManager.registerDisplayListener(this, mainHandler)
        else displayManager.unregisterDisplayListener(this)
      }
      update()
    }
  }

  private fun update() {
    val mirrored = enabled && displayManager.displays.size > 1
    val current = activity
    if (mirrored && current != null && secured !== current) {
      secured?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
      current.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
      secured = current
    } else if (!mirrored && secured != null) {
      secured?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
      secured = null
    }
  }

  override fun onDisplayAdded(displayId: Int) = update()
  override fun onDisplayRemoved(displayId: Int) = update()
  override fun onDisplayChanged(displayId: Int) {}

  override fun onActivityResumed(activity: Activity) {
    this.activity = activity
    update()
  }

  override fun onActivityDestroyed(activity: Activity) {
    if (this.activity === activity) this.activity = null
    if (secured === activity) secured = null
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
