/*
 * Three callbacks deliver a notifyUafResult outcome: completion, with a null Error on success,
 * expiry warnings as ExpiryWarning objects, and a confirmation OTP message.
 */
package com.qualevik.fido.client.sdk.core;

/** Callbacks of IFidoSdk.notifyUafResult. */
public interface INotifyUafResultCallback {

    /** A registration the server says will expire. */
    class ExpiryWarning {
        private final String aaid;
        private final String keyID;
        private final String message;

        public ExpiryWarning(String aaid, String keyID, String message) {
            this.aaid = aaid;
            this.keyID = keyID;
            this.message = message;
        }

        @Override
        public String toString() {
            // Example: AAID "A#1", key "k" and message "soon" print as "A#1 k: soon".
            return aaid + " " + keyID + ": " + message;
        }
    }

    void onNotifyUafResultComplete(Error error);

    void onExpiryWarning(ExpiryWarning[] expiryWarnings);

    void onConfirmationOTP(String message);
}
