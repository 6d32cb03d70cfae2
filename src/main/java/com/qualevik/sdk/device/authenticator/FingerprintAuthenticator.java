/*
 * Authenticates with the platform FingerprintManager, optionally bound to a Signature, and
 * forwards the result to an AuthCallback. authenticate creates a fresh CancellationSignal and
 * resets the succeeded flag. The inner callback sets that flag on success, so an error arriving
 * afterwards is dropped. The static probeFingerprintSensor starts, and then cancels, a throwaway
 * authentication on its own thread and delivers no result.
 */
package com.qualevik.sdk.device.authenticator;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import java.security.Signature;

public class FingerprintAuthenticator extends Authenticator {

    /**
     * Null when the system has no fingerprint service; the availability checks then return false.
     */
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal = null;
    private boolean succeeded = false;

    private class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
        private final AuthCallback listener;

        FingerprintCallback(AuthCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Once a success has been seen, later errors are not passed to the listener and the
            // in-progress flag is left alone.
            if (!succeeded) {
                setInProgress(false);
                if (listener != null) {
                    listener.onError(errorCode, errString);
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (listener != null) {
                // A rejected finger is never reported as a lockout here.
                listener.onFailure(false);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            succeeded = true;
            setInProgress(false);
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    public FingerprintAuthenticator(Context context) {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @Override
    public void authenticate(Signature signature, Bundle options, AuthCallback callback) {
        cancellationSignal = new CancellationSignal();
        succeeded = false;
        FingerprintManager.CryptoObject wrappedSignature = null;
        if (signature != null) {
            wrappedSignature = new FingerprintManager.CryptoObject(signature);
        }
        setInProgress(true);
        try {
            // Flags are 0 and the handler is null. An exception thrown while starting, for example
            // when the manager is null, is turned into an UNABLE_TO_PROCESS error.
            fingerprintManager.authenticate(wrappedSignature, cancellationSignal, 0, new FingerprintCallback(callback), null);
        } catch (Exception e) {
            setInProgress(false);
            if (callback != null) {
                callback.onError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public boolean hasEnrolledBiometrics() {
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public boolean isHardwareAvailable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    @Override
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so that a second cancel does nothing until authenticate makes a new signal.
            cancellationSignal = null;
        }
    }

    public static void probeFingerprintSensor(Context context, Signature signature) throws InterruptedException {
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null) {
            return;
        }

        FingerprintManager.CryptoObject cryptoObject = null;
        if (signature != null) {
            cryptoObject = new FingerprintManager.CryptoObject(signature);
        }

        final CancellationSignal cancellationSignal = new CancellationSignal();

        final Object lock = new Object();
        // A one-element array lets the lambda set the flag; the wait loop also covers a notify
        // that comes before the wait.
        final boolean[] started = {false};
        final FingerprintManager.CryptoObject wrappedSignature = cryptoObject;
        Thread thread = new Thread(() -> {
            // Start authentication on a separate thread prepared as a Looper thread
            Looper.prepare();
            // The Handler is created on this thread after Looper.prepare, so it is tied to this
            // thread's Looper.
            fingerprintManager.authenticate( wrappedSignature, cancellationSignal, 0,
                    new NoOpFingerprintCallback(), new Handler() );
            synchronized (lock) {
                started[0] = true;
                lock.notifyAll();
            }

        });
        thread.start();

        synchronized (lock) {
            // Blocks the caller until authenticate has been called on the new thread;
            // InterruptedException propagates to the caller.
            while (!started[0]) {
                lock.wait();
            }
        }
        // No callback tells when the sensor is touched, so wait a fixed time before cancelling
        Thread.sleep(500);
        cancellationSignal.cancel();
    }
}
