package com.belnevio.shared.library.security

import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

/** Checks on installed apps, used by the scan for side-loaded apps. */
object SecurityUtils {
  /** The stores whose installs count as trusted. */
  private val TRUSTED_INSTALLERS = setOf("com.android.vending", "com.google.android.feedback")

  fun isSystemApp(flags: Int): Boolean =
    (flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0

  fun isAppInstalledFromTrustedSource(packageManager: PackageManager, packageName: String): Boolean {
    val installer = try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        packageManager.getInstallSourceInfo(packageName).installingPackageName
      } else {
        @Suppress("DEPRECATION")
        packageManager.getInstallerPackageName(packageName)
      }
    } catch (e: PackageManager.NameNotFoundException) {
      null // no install record: no trusted installer either
    }
    return installer in TRUSTED_INSTALLERS
  }

  /** True when one of the accessibility services that the system has enabled belongs to the package. */
  fun isAppBoundToSystemAccessibilityService(context: Context, packageName: String): Boolean {
    val enabled = Settings.Secure.getString(
      context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    ) ?: return false
    return enabled.split(':').any { ComponentName.unflattenFromString(it)?.packageName == packageName }
  }
}
