/*
 * Authenticates with the Spass fingerprint library's own dialog and maps its identify results onto
 * AuthCallback calls with FingerprintManager error codes and string resources. authenticate stores
 * the callback, which identifyListener and the report helpers read. Without a registered finger it
 * reports a failure at once and shows no dialog. The in-progress flag is set when the library
 * reports ready and cleared when it finishes.
 */
package com.qualevik.sdk.device.authenticator;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import com.qualevik.sdk.device.R;
import com.qualevik.sdk.device.util.DeviceInfo;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.security.Signature;

public class SpassAuthenticator extends Authenticator {

    protected SpassFingerprint spassFingerprint;
    private Context context;
    private AuthCallback callback;
    protected Spass spass;

    public SpassAuthenticator(Context context) {
        this.context = context;
        this.spassFingerprint = new SpassFingerprint(context);
        this.spass = new Spass();
        this.spass.initialize(context);
    }

    /**
     * Each finished status leads to one of three outcomes: success, an error only (for the two
     * cancel statuses), or a failure followed by an error. Unlisted statuses become a cancelled
     * failure.
     */
    protected SpassFingerprint.IdentifyListener identifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            DeviceInfo.log("Identify: Finished: " + eventStatus);
            SpassAuthenticator.this.setInProgress(false);
            // The in-progress flag is cleared even when no callback is set.
            if (SpassAuthenticator.this.callback == null) {
                return;
            }
            switch (eventStatus) {
                case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                // Both the named constant and this value count as success.
                case 100:
                    SpassAuthenticator.this.callback.onSuccess();
                    return;
                case 4:
                    reportFailure(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, R.string.error_timeout);
                    return;
                case 51:
                    reportFailure(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, R.string.error_lockout);
                    return;
                case 7:
                    reportFailure(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, R.string.error_hw_unavailable);
                    return;
                case 8:
                case 13:
                    // Sent through reportError, so no onFailure call comes before it.
                    reportError(FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED, R.string.error_cancel);
                    return;
                case 12:
                    reportFailure(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, R.string.error_unable_to_process);
                    return;
                default:
                    // For example, a status of 99 is reported as onFailure(false) followed by
                    // onError with FINGERPRINT_ERROR_CANCELED.
                    reportFailure(FingerprintManager.FINGERPRINT_ERROR_CANCELED, R.string.error_cancel);
                    return;
            }
        }

        @Override
        public void onReady() {
            DeviceInfo.log("Identify: Ready");
            // The in-progress flag is only set here, not in authenticate.
            SpassAuthenticator.this.setInProgress(true);
        }

        @Override
        public void onStarted() {
            DeviceInfo.log("Identify: User touched fingerprint sensor");
        }

        @Override
        public void onCompleted() {
            DeviceInfo.log("Identify: Complete");
        }
    };

    private void reportError(int code, int messageId) {
        if (callback != null) {
            // A message id of zero or less sends a null message.
            callback.onError(code, messageId > 0 ? context.getResources().getString(messageId) : null);
        }
    }

    private void reportFailure(int code, int messageId) {
        if (callback != null) {
            // onFailure(true) only for a lockout, and always before onError.
            callback.onFailure(code == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
            callback.onError(code, messageId > 0 ? context.getResources().getString(messageId) : null);
        }
    }

    @Override
    public void authenticate(Signature signature, Bundle options, AuthCallback callback) {
        this.callback = callback;
        if (!hasEnrolledBiometrics()) {
            reportFailure(FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS, R.string.error_no_prints);
        } else {
            // Results arrive later through identifyListener.
            this.spassFingerprint.startIdentifyWithDialog(context, identifyListener, false);
        }
    }

    @Override
    public boolean hasEnrolledBiometrics() {
        return this.spassFingerprint.hasRegisteredFinger();
    }

    @Override
    public boolean isHardwareAvailable() {
        // Any exception while querying the feature is logged and treated as no hardware.
        try {
            if (this.spass != null) {
                return this.spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            }
        } catch (Exception e) {
            DeviceInfo.log(e.getMessage());
        }
        return false;
    }

    @Override
    public void cancel() {
        try {
            // Exceptions from cancelling are logged and not rethrown.
            this.spassFingerprint.cancelIdentify();
        } catch (Exception e) {
            DeviceInfo.log("Identify: Cancel: " + e.getMessage());
        }
    }
}
