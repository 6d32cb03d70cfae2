/*
 * Bridges a JavaScript module to the ZLZFacade SDK. getMetaInfo resolves the facade's meta info
 * for the app context. startSdk packs its four strings into a ZLZRequest and starts the SDK,
 * settling the promise from the callback: completion resolves with the response's retCode, and
 * interruption rejects with it as the error code. A null response or retCode falls back to
 * UNDEFINED_RET_CODE in both cases.
 */
package com.belnevio.drabelio

import com.ap.drabelio.hummer.api.IZLZCallback
import com.ap.drabelio.hummer.api.ZLZFacade
import com.ap.drabelio.hummer.api.ZLZRequest
import com.ap.drabelio.hummer.api.ZLZResponse
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class Drabelio(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return NAME
  }

  private fun buildRequest(
    clientConfig: String?,
    locale: String?,
    publicKey: String?,
    relativeConfigFilePath: String?,
  ): ZLZRequest {
    // The activity is read when the request is built, so it reflects whatever activity is current
    // at that call and may be null.
    val request = ZLZRequest()
    request.bizConfig = mapOf(
      "zlzContext" to reactApplicationContext.currentActivity,
      "zlzLocale" to locale,
      "public_key" to publicKey,
      "chameleon_config_path" to relativeConfigFilePath
    )
    // The client config travels in zlzConfig, separate from the bizConfig map.
    request.zlzConfig = clientConfig
    return request
  }

  @ReactMethod
  fun getMetaInfo(promise: Promise) {
    promise.resolve(ZLZFacade.getMetaInfo(reactApplicationContext))
  }

  @ReactMethod
  fun startSdk(clientConfig: String,
               locale: String,
               publicKey: String,
               relativeConfigFilePath: String,
               promise: Promise) {
    val request = buildRequest(clientConfig, locale, publicKey, relativeConfigFilePath)
    ZLZFacade.getInstance().start(
      request,
      object : IZLZCallback {
        override fun onCompleted(response: ZLZResponse?) {
          // A completed run resolves even for a failing retCode; only onInterrupted rejects.
          promise.resolve(response?.retCode ?: UNDEFINED_RET_CODE)
        }

        override fun onInterrupted(response: ZLZResponse?) {
          promise.reject(
            response?.retCode ?: UNDEFINED_RET_CODE,
            "Unexpected exit from Drabelio SDK"
          )
        }
      }
    )
  }

  companion object {
    const val NAME = "Drabelio"
    const val UNDEFINED_RET_CODE = "UNDEFINED_RET_CODE"
  }
}
