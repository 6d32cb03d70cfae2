/*
 * Exposes a FIDO UAF client SDK to React Native JavaScript as a bridge module: init creates and
 * initialises one shared SDK instance, and the discover, register, authenticate, deregister,
 * notify and status calls then go through it. Each flow wraps the SDK's asynchronous callbacks and
 * settles the JavaScript promise from them; registration and authentication failures resolve with
 * a {response, error} map instead of rejecting. Authenticators are chosen natively by matching the
 * requested AAIDs against the policy groups the SDK offers. When the SDK asks for server data
 * verification, its callback is stored and an event is sent to JavaScript, which must answer
 * through onAdosDataVerificationCallback.
 */
package com.belnevio.daon

import android.os.Bundle
import android.util.Log
import com.qualevik.fido.client.sdk.core.AuthenticationCallback
import com.qualevik.fido.client.sdk.core.Error
import com.qualevik.fido.client.sdk.core.FidoSdkFactory
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback
import com.qualevik.fido.client.sdk.core.IFidoSdk
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback
import com.qualevik.fido.client.sdk.core.NotifyResultCallback
import com.qualevik.fido.client.sdk.core.SingleShotAuthenticationRequest
import com.qualevik.fido.client.sdk.core.SingleShotDeregistrationRequest
import com.qualevik.fido.client.sdk.model.Authenticator
import com.qualevik.fido.client.sdk.model.AuthenticatorReg
import com.qualevik.fido.client.sdk.model.DiscoveryData
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators
import com.belnevio.daon.customUI.CustomCaptureFragmentFactory
import com.belnevio.daon.customUI.face.camera2.Camera2Wrapper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import java.util.Timer
import java.util.TimerTask

class RNDaonModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private val MOX_TAG = "MOX_DAON"

  /**
   * Created lazily by init and kept for the module's lifetime. Methods that dereference it with !!
   * throw a NullPointerException if init has never run.
   */
  private var fido: IFidoSdk? = null

  /**
   * Holds the one active ticker, so a new startJsTicker call replaces it instead of running a
   * second timer.
   */
  private var jsTicker: Timer? = null

  /**
   * The SDK callback waiting for JavaScript to verify server data. It is shared by the register
   * and both authenticate flows, so only one request can be pending; a later onServerData
   * overwrites an earlier one.
   */
  var adosDataAuthenticatedCallback: IServerDataAuthenticateCallback? = null

  /**
   * Stops the camera preview and frees the camera.
   *
   * @param promise A React Native promise that resolves after the operation is complete.
   */
  @ReactMethod
  fun enforceCameraClosure(promise: Promise) {
    try {
      Camera2Wrapper.stopPreviewAndFreeCamera()
      promise.resolve(true)
    } catch (e: Exception) {
      // The exception message becomes the rejection code, with a fixed fallback when the message
      // is null.
      promise.reject(e.message ?: "Unknown error")
    }
  }


  override fun getName(): String {
    // Returns the companion constant, which is the name JavaScript uses to find this module.
    return NAME
  }

  @ReactMethod
  fun init(initParams: ReadableMap, promise: Promise) {
    // A repeated init call reuses the existing SDK instance and only calls initialise again.
    if (fido == null) {
      fido = FidoSdkFactory.getFidoSdk(reactApplicationContext)
    }

    val params = Bundle()
    // Every init parameter must be a string or null. Numbers and booleans from JavaScript fail the
    // cast and throw before initialise is called.
    for ((k, v) in initParams.toHashMap()) {
      params.putString(k, v as String?)
    }

    fido!!.initialise(reactApplicationContext, params, CustomCaptureFragmentFactory(), object : IUafInitialiseCallback {
      override fun onUafInitialiseComplete() {
        promise.resolve(true)
      }

      override fun onUafInitialiseFailed(errorCode: Int, errorMessage: String) {
        val data = Arguments.createMap().apply{
          putString("daonSdkErrorCode", errorCode.toString())
          putString("daonSdkErrorMsg", errorMessage)
        }
        // The SDK's numeric code and message go in the rejection's user-info map, and the fixed
        // constant is used as the promise error code.
        promise.reject(ERROR_CODE_DAON_SDK_NOT_INITIALIZED, data)
      }

      // Initialisation warnings are ignored, so they neither settle nor change the promise.
      override fun onUafInitializeWarnings(errors: List<Error>) {
      }
    })
  }

  @ReactMethod
  fun discover(promise: Promise) {
    // Discovery is synchronous, so the promise resolves on the calling thread without waiting for
    // a callback.
    val discovery: DiscoveryData = fido!!.discover(reactApplicationContext)
    val discoveryResponse = Arguments.createArray()
    for (authenticator in discovery.availableAuthenticators) {
      val authenticatorMap = Arguments.createMap()
      authenticatorMap.putString("aaid", authenticator.aaid)
      authenticatorMap.putString("title", authenticator.title)
      authenticatorMap.putString("description", authenticator.description)
      // Each available authenticator is cast to AuthenticatorReg to read its registration flag, so
      // an authenticator of another type throws here.
      authenticatorMap.putBoolean("isRegistered", (authenticator as AuthenticatorReg).isRegistered)
      authenticatorMap.putString("assertionScheme", authenticator.assertionScheme)
      authenticatorMap.putInt("authenticationAlgorithm", authenticator.authenticationAlgorithm)
      authenticatorMap.putBoolean("isSecondFactoryOnly", authenticator.isSecondFactorOnly)
      // The user verification value is widened to an Int because the bridge map has no narrower
      // numeric type.
      authenticatorMap.putInt("userVerification", authenticator.userVerification.toInt())
      discoveryResponse.pushMap(authenticatorMap)
    }

    promise.resolve(discoveryResponse)
  }

  @ReactMethod
  fun startJsTicker(tickerEventName: String, period: Int, promise: Promise) {
    // Cancels any running ticker first so that only one timer emits the event.
    if (jsTicker != null){
      jsTicker!!.cancel()
      jsTicker = null
    }
    jsTicker = Timer()
    // Fires at once (zero delay) and then every period milliseconds. Timer rejects a period of
    // zero or less with an IllegalArgumentException. Each tick sends the named event to JavaScript
    // with no payload, on the timer's own thread.
    jsTicker!!.scheduleAtFixedRate(object: TimerTask() {
      override fun run() {
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit(tickerEventName, null)
      }
    }, 0, period.toLong())
    promise.resolve(null)
  }

  @ReactMethod
  fun stopJsTicker(promise: Promise) {
    if (jsTicker != null) {
      // Cancelling stops further ticks. The field is left set, and the next startJsTicker call
      // cancels it again and replaces it.
      jsTicker!!.cancel()
    }
    promise.resolve(null)
  }

  /**
   * Returns the first policy group whose leading run of selected AAIDs covers every selected AAID,
   * or null when no group does. Scanning a group stops at its first unselected authenticator, but
   * members after that point do not disqualify it. Example: selected [A] with groups [[B],[A,C]]
   * rejects [B] at once, then marks A in [A,C], stops at C and returns [A,C]. An empty selection
   * returns the first group, and duplicate selected AAIDs collapse into one map key.
   */
  private fun selectAuthenticatorGroup(selectedAuthenticators: Array<String>, groupsInPolicy: Array<Array<Authenticator>>): Array<Authenticator>? {
    var allSelectedAuthenticatorsFound: Boolean

    val selectedAuthenticatorsFound = HashMap<String, Boolean>()
    for (selectedAuthenticator in selectedAuthenticators) {
      selectedAuthenticatorsFound[selectedAuthenticator] = false
    }

    for (groupInPolicy in groupsInPolicy) {
      // Reset for the new group.
      val clonedSelectedAuthenticatorsFound= selectedAuthenticatorsFound.toMutableMap()
      // Stop at the first authenticator in the group that is not one of the selected ones.
      for (authenticatorInGroup in groupInPolicy) {
        val aaid = authenticatorInGroup.aaid
        if (!clonedSelectedAuthenticatorsFound.containsKey(aaid)) {
          break
        } else {
          // This authenticator is one of the selected ones; mark it as found in this group.
          clonedSelectedAuthenticatorsFound[aaid] = true
        }
      }

      // Check if all selected authenticators have been found in this group.
      allSelectedAuthenticatorsFound = !clonedSelectedAuthenticatorsFound.containsValue(false)
      if (allSelectedAuthenticatorsFound) {
        return groupInPolicy
      }
    }
    return null
  }

  @ReactMethod
  fun registerAuthenticator(fidoRegistrationRequest: String?, authenticatorId: String, passcode: String?, promise: Promise) {
    // Registration always asks for exactly one authenticator, so group matching looks for that
    // single AAID.
    val authenticatorIds = arrayOf(authenticatorId)

    // Define the callback for the UAF register request:
    val callback = object : IUafRegistrationExCallback {
      override fun onPagedUIAuthenticatorsReady(pagedUIAuthenticators: PagedUIAuthenticators) {
      }

      override fun onAuthenticationAttemptFailed(authenticator: Authenticator, error: Bundle) {
        Log.d(MOX_TAG, "onAuthenticationAttemptFailed")
      }

      override fun chooseAuthenticator(authenticators: Array<Array<Authenticator>>, iChooseAuthenticatorCallback: IChooseAuthenticatorCallback) {
        // Select the policy group made up of the requested authenticator
        val selectedAuthenticators = selectAuthenticatorGroup(authenticatorIds, authenticators)
        if(selectedAuthenticators != null){
          // Found
          iChooseAuthenticatorCallback.onChooseAuthenticatorComplete(selectedAuthenticators)
        } else {
          // Failing the choice lets the SDK end the request, which then arrives at
          // onUafRegistrationFailed.
          iChooseAuthenticatorCallback.onChooseAuthenticatorFailed("RNDaon: choose authenticator failed.")
        }
      }

      override fun onUafRegistrationComplete(fidoRegistrationResponse: String) {
        val result = Arguments.createMap()
        result.putString("response", fidoRegistrationResponse)
        result.putString("error", null)
        promise.resolve(result)
      }

      override fun onUafRegistrationFailed(e: Error) {
        val result = Arguments.createMap()
        val error = Arguments.createMap()
        error.putInt("code", e.code)
        error.putString("message", e.message)
        result.putString("response", null)
        result.putMap("error", error)

        // Before the promise settles, the error is turned into log data and sent to JavaScript on
        // the logger event.
        val daonLogs = AuthenticationHelper.getInstance().getDaonLogsFromResultResponse(e.message, e.code)
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("daonLogger", daonLogs)

        // A registration failure resolves rather than rejects, so JavaScript must check the error
        // field. It is resolved on the UI queue thread, while success resolves on whatever thread
        // the SDK calls back on.
        reactApplicationContext.runOnUiQueueThread{
          promise.resolve(result)
        }
      }

      override fun onServerData(adosData: String, callback: IServerDataAuthenticateCallback) {
        //Handle ADoS callback
        adosDataAuthenticatedCallback = callback
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit(
          "verifyAdosServerData",
          adosData
        )
      }

      override fun onUserLockWarning() {
        Log.d(MOX_TAG, "locked warning")
      }
    }

    val params = Bundle()
    // A passcode is added to the request options only when it is neither null nor empty; otherwise
    // the bundle is passed empty.
    if (passcode != "" && passcode != null) {
      params.putString("com.qualevik.passcode.value", passcode)
    }

    fido!!.register(
      reactApplicationContext,
      fidoRegistrationRequest,
      params,
      callback
    )
  }

  @ReactMethod
  fun onAdosDataVerificationCallback(adosResponse: String?, adosResponseCode: Int) {
    // Does nothing when no server data request is pending, for example on a second answer to the
    // same request.
    if (adosDataAuthenticatedCallback != null) {
      // The response code is narrowed to a Short, so values outside its range wrap before the SDK
      // sees them.
      adosDataAuthenticatedCallback!!.onServerAuthenticateComplete(
        adosResponse,
        adosResponseCode.toShort()
      )
      // Any code other than 1200 also sends log data to JavaScript on the logger event.
      if (adosResponseCode.toString() != "1200") {
        val daonLogs = AuthenticationHelper.getInstance().getDaonLogsFromAdosResponse(adosResponse, adosResponseCode)
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit("daonLogger", daonLogs)
      }

      // Clearing the field ties each stored callback to one answer.
      adosDataAuthenticatedCallback = null
    }
  }

  @ReactMethod
  fun authenticate(fidoAuthenticationRequest: String?, authenticatorId: String, passcode: String?, reenrolPasscode: String?, promise: Promise) {
    val authenticatorIds = arrayOf(authenticatorId)

    // Define the callback for the UAF authentication request:
    val callback: AuthenticationCallback = object : AuthenticationCallback() {
      override fun chooseAuthenticator(authenticators: Array<Array<Authenticator>>, iChooseAuthenticatorCallback: IChooseAuthenticatorCallback) {
        val selectedAuthenticators = selectAuthenticatorGroup(authenticatorIds, authenticators)
        if(selectedAuthenticators != null){
          iChooseAuthenticatorCallback.onChooseAuthenticatorComplete(selectedAuthenticators)
        } else {
          iChooseAuthenticatorCallback.onChooseAuthenticatorFailed("RNDaon: choose authenticator failed.")
        }
      }

      override fun onUafAuthenticationComplete(fidoAuthenticationResponse: String) {
        val result = Arguments.createMap()
        // Success clears any passcode state kept for a verify-and-re-enrol run so it cannot affect
        // the next request.
        VerifyAndEnrolHelper.getInstance().reset()
        result.putString("response", fidoAuthenticationResponse)
        result.putString("error", null)
        promise.resolve(result)
      }

      override fun onUafAuthenticationFailed(e: Error) {
        val result = Arguments.createMap()
        val error = Arguments.createMap()
        error.putInt("code", e.code)
        error.putString("message", e.message)
        // When the failing authenticator has this AAID and the helper recorded its own error, that
        // error's code and message replace the SDK's, and the helper is reset.
        if (e.getAuthenticator() != null) {
          if ("D409#8302" == e.getAuthenticator().getAaid()) {
            if (VerifyAndEnrolHelper.getInstance().getError() != null) {
              error.putInt("code", VerifyAndEnrolHelper.getInstance().getError().getCode());
              error.putString("message", VerifyAndEnrolHelper.getInstance().getError().getMessage());
              VerifyAndEnrolHelper.getInstance().reset();
            }
          }
        }
        result.putString("response", null)
        result.putMap("error", error)
        reactApplicationContext.runOnUiQueueThread{
          promise.resolve(result)
        }
      }

      override fun onServerData(adosData: String, callback: IServerDataAuthenticateCallback) {
        // this method handle Verify ADos
        adosDataAuthenticatedCallback = callback
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit(
          "verifyAdosServerData",
          adosData
        )
      }
    }

    val params = Bundle()
    if (passcode != "" && passcode != null) {
      params.putString("com.qualevik.passcode.value", passcode)
    }

    // When both the current and the new passcode are given, they go to the helper instead of the
    // bundle, and the SDK is called through the overload that takes no option bundle.
    if (passcode != "" && passcode != null && reenrolPasscode != "" && reenrolPasscode != null) {
      VerifyAndEnrolHelper.getInstance().setCurrentPasscode(passcode)
      VerifyAndEnrolHelper.getInstance().setNewPasscode(reenrolPasscode)

      fido!!.authenticate(
        reactApplicationContext,
        fidoAuthenticationRequest,
        callback
      )
      return
    }

    fido!!.authenticate(
      reactApplicationContext,
      fidoAuthenticationRequest,
      params,
      callback
    )
  }

  @ReactMethod
  fun singleShotAuthenticate(authenticatorIds: ReadableArray, promise: Promise) {
    val aaidsList: List<Any> = authenticatorIds.toArrayList()
    // Define the callback for the UAF authentication request:
    val callback: AuthenticationCallback = object : AuthenticationCallback() {
      override fun chooseAuthenticator(authenticators: Array<Array<Authenticator>>, iChooseAuthenticatorCallback: IChooseAuthenticatorCallback) {
        // Unlike selectAuthenticatorGroup, a group is accepted when every one of its AAIDs is in
        // the requested list, so a subset of the request qualifies. An empty group passes at once
        // because containsAll of an empty list is true.
        for(groupInPolicy: Array<Authenticator> in authenticators) {
          if(aaidsList.containsAll(groupInPolicy.map { it.aaid })) {
            iChooseAuthenticatorCallback.onChooseAuthenticatorComplete(groupInPolicy)
            return
          }
        }
        iChooseAuthenticatorCallback.onChooseAuthenticatorFailed("RNDaon: choose authenticator failed.")
      }

      override fun onUafAuthenticationComplete(fidoAuthenticationResponse: String) {
        val result = Arguments.createMap()
        VerifyAndEnrolHelper.getInstance().reset()
        result.putString("response", fidoAuthenticationResponse)
        result.putString("error", null)
        promise.resolve(result)
      }

      override fun onUafAuthenticationFailed(e: Error) {
        val result = Arguments.createMap()
        val error = Arguments.createMap()
        error.putInt("code", e.code)
        error.putString("message", e.message)
        if (e.getAuthenticator() != null) {
          if ("D409#8302" == e.getAuthenticator().getAaid()) {
            if (VerifyAndEnrolHelper.getInstance().getError() != null) {
              error.putInt("code", VerifyAndEnrolHelper.getInstance().getError().getCode());
              error.putString("message", VerifyAndEnrolHelper.getInstance().getError().getMessage());
              VerifyAndEnrolHelper.getInstance().reset();
            }
          }
        }
        result.putString("response", null)
        result.putMap("error", error)
        reactApplicationContext.runOnUiQueueThread{
          promise.resolve(result)
        }
      }

      override fun onServerData(adosData: String, callback: IServerDataAuthenticateCallback) {
        // this method handle Verify ADos
        adosDataAuthenticatedCallback = callback
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit(
          "verifyAdosServerData",
          adosData
        )
      }
    }

    // The list items are cast to String, so a non-string item in the JavaScript array throws here.
    // The request's string form becomes the authentication message passed to the SDK.
    val singleShotAuthenticationRequest = SingleShotAuthenticationRequest.createLoginWithAuthenticators(reactApplicationContext, null, *aaidsList.map { it as String }.toTypedArray())

    val params = Bundle()
    fido!!.authenticate(
      reactApplicationContext,
      singleShotAuthenticationRequest.toString(),
      params,
      callback
    )
  }

  @ReactMethod
  fun notifySDKResult(fidoResponse: String?, fidoResponseCode: Int, promise: Promise) {
    // The response code is narrowed to a Short. The promise rejects only when the SDK reports an
    // error.
    fido!!.notifyUafResult(reactApplicationContext, fidoResponse, fidoResponseCode.toShort(), object : NotifyResultCallback() {
      override fun onNotifyUafResultComplete(error: Error?) {
        if (error != null) {
          promise.reject("ERR_DAON_SDK_FAILED_NOTIFY_RESULT", "Failed notify Daon SDK result")
          return
        }

        promise.resolve(true)
      }

      // Expiry warnings are dropped and do not affect the promise.
      override fun onExpiryWarning(expiryWarnings: Array<INotifyUafResultCallback.ExpiryWarning>) {
        // Currently does not handle
      }
    })
  }

  @ReactMethod
  fun deregisterAuthenticator(aaid: String, promise: Promise) {
    try {
      // Builds a request that removes the given authenticator for every account.
      val deRegRequest: SingleShotDeregistrationRequest = SingleShotDeregistrationRequest.createWithAuthenticatorForAllAccounts(reactApplicationContext, null, aaid)

      fido!!.deregister(
        reactApplicationContext,
        deRegRequest.toString(),
        object : IUafDeregistrationCallback {
          override fun onUafDeregistrationComplete() {
            promise.resolve(true)
          }

          override fun onUafDeregistrationFailed(errorCode: Int, errorMessage: String) {
            // Failures resolve with false instead of rejecting, so JavaScript sees a boolean in
            // every outcome.
            promise.resolve(false)
          }
        })
    } catch (e: java.lang.Exception) {
      // Exceptions from building or sending the request are logged and also resolve with false.
      Log.e(TAG, "Exception", e)
      promise.resolve(false)
    }
  }

  @ReactMethod
  fun notifyResult(response: String?, statusCode: Int, promise: Promise) {
    // Uses the overload without a callback, so the promise resolves true at once, whatever the SDK
    // does with the result.
    fido!!.notifyUafResult(reactApplicationContext, response, statusCode.toShort())
    promise.resolve(true)
  }

  /**
   * Copies the array into a String array of the same size; entries that are null in JavaScript
   * stay null.
   */
  fun convertAaidReadableArray(aaidReadableArray: ReadableArray): Array<String?> {
    val aaidList = arrayOfNulls<String>(aaidReadableArray.size())
    for (i in 0 until aaidReadableArray.size()) {
      aaidList[i] = aaidReadableArray.getString(i)
    }

    return aaidList
  }

  @ReactMethod
  fun getDeviceStatus(promise: Promise) {
    // Rejects whenever the SDK is missing or not initialised, using the same code as the init
    // failure constant.
    if (fido == null || fido != null && !fido!!.isInitialised) {
      promise.reject("ERR_APP_NATIVE_DAON_SDK_INIT_FAILURE", "Cannot get device status")
    } else {
      val status: Bundle = fido!!.getStatus(reactApplicationContext)
      val statusMap = Arguments.createMap()
      for (key in status.keySet()){
        // Every status entry is read as a string, so Bundle.getString yields null for any value
        // stored under another type.
        statusMap.putString(key, status.getString(key))
      }
      promise.resolve(statusMap)
    }
  }

  @ReactMethod
  fun loadTranslation(translations: ReadableMap?) {
    // This delegate and the three below return nothing and take no promise, so JavaScript gets no
    // completion signal.
    DaonTranslation.getInstance().loadTranslation(translations)
  }

  @ReactMethod
  fun setIsSecondFactor(isSecondFactor: Boolean?){
    AuthenticationHelper.getInstance().setIsSecondFactorAuthentication(isSecondFactor)
  }

  @ReactMethod
  fun setHasAlternativeAuthenticators(hasAlternativeAuthenticators: Boolean?){
    AuthenticationHelper.getInstance().setHasAlternativeAuthenticators(hasAlternativeAuthenticators)
  }

  @ReactMethod
  fun loadFaceConfiguration(faceConfiguration: ReadableMap?) {
    IdentityXFaceConfiguration.getInstance().setConfiguration(faceConfiguration)
  }

  @ReactMethod
  fun hasValidKey(aaid: String?, promise: Promise) {
    // The answer from the SDK is resolved as it is, with null passed as the second argument.
    val hasValidKeys = fido!!.hasValidKeys(reactApplicationContext, null, aaid)
    promise.resolve(hasValidKeys)
  }

  companion object {
    const val NAME: String = "RNDaon"
    private const val TAG = "RNDaonModule"
    const val ERROR_CODE_DAON_SDK_NOT_INITIALIZED = "ERR_APP_NATIVE_DAON_SDK_INIT_FAILURE"
  }
}
