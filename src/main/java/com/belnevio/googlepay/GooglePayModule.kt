/*
 * Bridges React Native JavaScript to the Google Pay Tap and Pay client for a Mastercard card. It
 * reads the active wallet id and token status, push-provisions a card, creates a wallet, selects a
 * default token and forwards wallet-change events. Calls that open a Google Pay screen
 * (pushProvision, createWallet) store their promise in a field and return at once. The activity
 * listener registered in init resolves that promise when onActivityResult arrives with the
 * matching request code, then clears the field. Task-based calls settle in completion listeners,
 * and status integers become names through two maps filled once at construction.
 */
package com.belnevio.googlepay

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tapandpay.TapAndPayStatusCodes
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.TokenStatus
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.google.android.gms.tasks.Task

class GooglePayModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "GooglePay"

        /**
         * Shown to the user as the card's name in the push tokenize request.
         */
        private const val CARD_DISPLAY_NAME = "Example Debit"

        // requestCode for calling pushProvision API
        private const val REQUEST_CODE_PUSH_TOKENIZE: Int = 3
        /**
         * Request code for createWallet, so onActivityResult can route that result to
         * createWalletPromise.
         */
        private const val REQUEST_CREATE_WALLET: Int = 4
        // requestCode for requestSelectToken API
        private const val REQUEST_CODE_SELECT_TOKEN: Int = 5
        //Tap and Pay TSP code for Mastercard
        private const val MASTER_CARD_TSP_CODE: Int = 3
        /**
         * Network code sent with the TSP code when building the push tokenize request.
         */
        private const val MASTER_CARD_NETWORK_CODE: Int = 3

        /**
         * Fallback returned by getTokenStateString when an integer is in neither map.
         */
        private const val UNKNOWN_ERROR: String = "UNKNOWN_ERROR"
    }

    //Stores reference to the promise created by pushProvision function call
    private var pushProvisionPromise: Promise? = null

    //Stores reference to the promise created by createWallet function call
    private var createWalletPromise: Promise? = null

    /**
     * JavaScript finds this module under this name in NativeModules.
     */
    override fun getName(): String {
        return NAME
    }

    /**
     * Routes results by request code. REQUEST_CODE_SELECT_TOKEN and any other code match no
     * branch, so those results are dropped.
     */
    private val mActivityEventListener: ActivityEventListener = object : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {

            when(requestCode){
                REQUEST_CODE_PUSH_TOKENIZE -> {
                    // The local copy gives a non-null reference to resolve before the field is
                    // cleared.
                    val promise = pushProvisionPromise
                    if (promise !== null) {
                        // Only RESULT_OK yields the issuer token id extra. Cancel or any other
                        // result code resolves with null instead of rejecting, so JS sees null
                        // both for a cancel and for a missing extra.
                        val result: String? = if (resultCode == Activity.RESULT_OK) {
                            intent?.getStringExtra(TapAndPay.EXTRA_ISSUER_TOKEN_ID)
                        }
                        else {
                            null
                        }
                        promise.resolve(result)
                        // Clearing the field means a repeated result with this code finds null and
                        // does nothing.
                        pushProvisionPromise = null
                    }
                }
                REQUEST_CREATE_WALLET -> {
                    val promise = createWalletPromise
                    if (promise !== null) {
                        //do not modify the resultCode
                        promise.resolve(resultCode)
                        createWalletPromise = null
                    }
                }
            }
        }
    }

    private val tapAndPayClient: TapAndPayClient

    /**
     * Token-state integers to names. It is checked before the status-code map, so a value in both
     * gets its token-state name.
     */
    private val tapAndPayStringMap: HashMap<Int, String> = HashMap()
    private val tapAndPayStatusCodeStringMap: HashMap<Int, String> = HashMap()

    /**
     * The listener must be registered and the maps filled before any ReactMethod can start an
     * activity or look up a name.
     */
    init {
        reactContext.addActivityEventListener(mActivityEventListener)
        tapAndPayClient = TapAndPayClient.getClient(reactContext)
        initialiseTapAndPayStatusCodeHashMaps()
    }

    @ReactMethod
    fun getActiveWalletId(promise: Promise) {
        // No active wallet and token not found both resolve with null. Any other failure rejects,
        // with the status name as the error code.
        tapAndPayClient
                .activeWalletId
                .addOnCompleteListener { task: Task<String?> ->
                    if (task.isSuccessful) {
                        promise.resolve(task.result)
                    } else {
                        val e: ApiException = task.exception as ApiException
                        val statusCode = e.statusCode
                        if (statusCode == TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET || statusCode == TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND) {
                            promise.resolve(null)
                        } else {
                            val exceptionString = getTokenStateString(e.statusCode)
                            promise.reject(exceptionString, e)
                        }
                    }
                }
    }

    @ReactMethod
    fun createWallet(promise: Promise?) {
        // Overwrites any pending createWallet promise, so only the latest caller is resolved by
        // onActivityResult.
        createWalletPromise = promise
        tapAndPayClient.createWallet(reactContext.currentActivity, REQUEST_CREATE_WALLET);
    }

    @ReactMethod
    fun getTokenStatus(token: String?, promise: Promise) {
        // Success resolves with a state name such as "TOKEN_STATE_ACTIVE". No active wallet or
        // token not found resolves, rather than rejects, with that status name, for example
        // "TAP_AND_PAY_TOKEN_NOT_FOUND".
        tapAndPayClient.getTokenStatus(MASTER_CARD_TSP_CODE, token)
                .addOnCompleteListener { task: Task<TokenStatus?> ->
                    if (task.isSuccessful) {
                        val status = task.result!!.tokenState
                        promise.resolve(getTokenStateString(status))
                    } else {
                        val e: ApiException = task.exception as ApiException
                        val statusCode = e.statusCode
                        if (statusCode == TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET || statusCode == TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND) {
                            promise.resolve(getTokenStateString(statusCode))
                        } else {
                            val exceptionString = getTokenStateString(e.statusCode)
                            promise.reject(exceptionString, e)
                        }
                    }
                }
    }

    @ReactMethod
    fun pushProvision(opc: String, jsonUserAddress: ReadableMap, cardLastFourDigits: String?, promise: Promise?) {

        // Stored before the request is built. A later pushProvision call replaces it before the
        // first result arrives.
        pushProvisionPromise = promise

        val userAddress = UserAddress.newBuilder()
                .setName(jsonUserAddress.getString("name"))
                .setAddress1(jsonUserAddress.getString("address1"))
                .setLocality(jsonUserAddress.getString("locality"))
                .setAdministrativeArea(jsonUserAddress.getString("administrativeArea"))
                .setCountryCode(jsonUserAddress.getString("countryCode"))
                .setPostalCode(jsonUserAddress.getString("postalCode"))
                .setPhoneNumber(jsonUserAddress.getString("phoneNumber"))
                .build()

        val request = PushTokenizeRequest.Builder()
                .setOpaquePaymentCard(opc.toByteArray())
                .setNetwork(MASTER_CARD_NETWORK_CODE)
                .setTokenServiceProvider(MASTER_CARD_TSP_CODE)
                .setDisplayName(CARD_DISPLAY_NAME)
                .setLastDigits(cardLastFourDigits)
                .setUserAddress(userAddress)
                .build()

        // The outcome arrives in onActivityResult under REQUEST_CODE_PUSH_TOKENIZE, not as a
        // return value.
        tapAndPayClient.pushTokenize(reactContext.currentActivity, request, REQUEST_CODE_PUSH_TOKENIZE)
    }

    /**
     * Set once and never reset for this module instance.
     */
    private var walletEventRegistered = false

    @ReactMethod
    fun registerGoogleWalletEvent() {
        // Forwards wallet data changes to JS as the googleWalletDataChanged event with no payload,
        // through one listener however often it is called.
        if (walletEventRegistered) return
        walletEventRegistered = true
        tapAndPayClient.registerDataChangedListener {
            sendRefreshEvent()
        }
    }

    @ReactMethod
    fun setDefaultCard(tokenId: String?) {
        // No promise is kept. The result arrives under REQUEST_CODE_SELECT_TOKEN, which the
        // activity listener ignores, so JS gets no outcome.
        tapAndPayClient.requestSelectToken(reactContext.currentActivity, tokenId, MASTER_CARD_TSP_CODE, REQUEST_CODE_SELECT_TOKEN)
    }

    private fun sendRefreshEvent() {
        // JS subscribes to this exact event name through the device event emitter.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("googleWalletDataChanged", null)
    }

    /**
     * Called only from init. The maps are never changed afterwards.
     */
    private fun initialiseTapAndPayStatusCodeHashMaps() {
        tapAndPayStringMap[TapAndPay.TOKEN_STATE_UNTOKENIZED] = "TOKEN_STATE_UNTOKENIZED"
        tapAndPayStringMap[TapAndPay.TOKEN_STATE_PENDING] = "TOKEN_STATE_PENDING"
        tapAndPayStringMap[TapAndPay.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION] = "TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION"
        tapAndPayStringMap[TapAndPay.TOKEN_STATE_SUSPENDED] = "TOKEN_STATE_SUSPENDED"
        tapAndPayStringMap[TapAndPay.TOKEN_STATE_ACTIVE] = "TOKEN_STATE_ACTIVE"
        tapAndPayStringMap[TapAndPay.TOKEN_STATE_FELICA_PENDING_PROVISIONING] = "TOKEN_STATE_FELICA_PENDING_PROVISIONING"

        tapAndPayStatusCodeStringMap[TapAndPayStatusCodes.TAP_AND_PAY_NO_ACTIVE_WALLET] = "TAP_AND_PAY_NO_ACTIVE_WALLET"
        tapAndPayStatusCodeStringMap[TapAndPayStatusCodes.TAP_AND_PAY_TOKEN_NOT_FOUND] = "TAP_AND_PAY_TOKEN_NOT_FOUND"
        tapAndPayStatusCodeStringMap[TapAndPayStatusCodes.TAP_AND_PAY_INVALID_TOKEN_STATE] = "TAP_AND_PAY_INVALID_TOKEN_STATE"
        tapAndPayStatusCodeStringMap[TapAndPayStatusCodes.TAP_AND_PAY_ATTESTATION_ERROR] = "TAP_AND_PAY_ATTESTATION_ERROR"
        tapAndPayStatusCodeStringMap[TapAndPayStatusCodes.TAP_AND_PAY_UNAVAILABLE] = "TAP_AND_PAY_UNAVAILABLE"
    }

    /**
     * Checks token states first, then status codes. For example TapAndPay.TOKEN_STATE_ACTIVE gives
     * "TOKEN_STATE_ACTIVE", and an unmapped code gives "UNKNOWN_ERROR". Because containsKey guards
     * each lookup, the result is never null.
     */
    private fun getTokenStateString(tokenStateInt: Int): String? {
        if (tapAndPayStringMap.containsKey(tokenStateInt)) {
            return tapAndPayStringMap[tokenStateInt]
        }

        if (tapAndPayStatusCodeStringMap.containsKey(tokenStateInt)) {
            return tapAndPayStatusCodeStringMap[tokenStateInt]
        }

        return UNKNOWN_ERROR
    }
}
