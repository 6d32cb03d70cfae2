/*
 * Exposes a completePayment call to React Native under the name HkIclAppToApp. It broadcasts the
 * payment outcome inside the app, where DeepLinkActivity's receiver sets the result and finishes.
 */
package com.pribedor.hkiclapptoapp

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class HkIclAppToAppModule(
  reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = NAME

  @ReactMethod
  fun completePayment(isSuccess: Boolean) {
    val intent = Intent(HkIclAppToAppConstants.HKICL_PAYMENT_DONE)
    intent.putExtra(HkIclAppToAppConstants.IS_SUCCESS, isSuccess)
    // The broadcast reaches only receivers registered at that moment, so it has no effect unless a
    // DeepLinkActivity is alive.
    LocalBroadcastManager.getInstance(reactApplicationContext).sendBroadcast(intent)
  }

  companion object {
    const val NAME = "HkIclAppToApp"
  }
}
