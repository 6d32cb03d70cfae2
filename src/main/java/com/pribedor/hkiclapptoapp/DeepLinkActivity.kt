/*
 * Forwards an incoming payment-request intent to an app opened through the configured scheme. It
 * then stays open until a local payment-done broadcast arrives, and finishes with a matching
 * result code. The receiver is registered before the first intent is handled and unregistered in
 * onDestroy.
 */
package com.pribedor.hkiclapptoapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class DeepLinkActivity : AppCompatActivity() {
  private val paymentReceiver =
    object : BroadcastReceiver() {
      override fun onReceive(
        context: Context?,
        intent: Intent?,
      ) {
        // Only the payment-done action is acted on, and a missing success extra counts as failure.
        if (intent?.action == HkIclAppToAppConstants.HKICL_PAYMENT_DONE) {
          val success = intent.getBooleanExtra(HkIclAppToAppConstants.IS_SUCCESS, false)
          completePayment(success)
        }
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val filter = IntentFilter(HkIclAppToAppConstants.HKICL_PAYMENT_DONE)
    LocalBroadcastManager.getInstance(this).registerReceiver(paymentReceiver, filter)
    intent?.let { handleIntent(it) }
  }

  override fun onDestroy() {
    super.onDestroy()
    LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentReceiver)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Replacing the stored intent keeps getIntent in step with the latest request.
    setIntent(intent)
    handleIntent(intent)
  }

  private fun handleIntent(receivedIntent: Intent) {
    // Intents with no action, or with any action other than this one, are ignored.
    val action: String = receivedIntent.action ?: return
    if (action == "hk.com.hkicl") {
      if (receivedIntent.extras == null) {
        Log.d("DeepLinkActivity", "intent extras are NULL")
        return
      }
      val payReq = receivedIntent.extras!!.getString("url")
      // The request is URI-encoded so that it travels as a single pay_req_obj query value.
      val schemeURL = HkIclAppToAppConfig.appScheme + "://pribedor.com/fps-payment/?pay_req_obj=" + Uri.encode(payReq) + "&callback=null"
      val deepl = Intent(Intent.ACTION_VIEW, Uri.parse(schemeURL))
      // If no installed app can handle the link, nothing starts and the activity stays open
      // waiting.
      if (deepl.resolveActivity(packageManager) != null) {
        startActivity(deepl)
      }
    }
  }

  fun completePayment(isSuccess: Boolean) {
    Log.d("DeepLinkActivity completePayment", "started")
    // A true flag gives RESULT_OK and false gives RESULT_CANCELED for the activity's caller.
    setResult(if (isSuccess) RESULT_OK else RESULT_CANCELED)
    finish()
  }
}
