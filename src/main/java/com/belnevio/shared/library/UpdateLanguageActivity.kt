package com.belnevio.shared.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Started by setLocale once the app's locale has changed: starts the app's task again from its
 * launch activity, so every screen is created in the new language, and finishes with no transition.
 */
class UpdateLanguageActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    packageManager.getLaunchIntentForPackage(packageName)?.let {
      startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
    finish()
    overridePendingTransition(0, 0)
  }
}
