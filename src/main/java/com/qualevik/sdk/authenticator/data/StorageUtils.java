/*
 * Builds an EnrolmentStorage over a SecureStorage whose preferences name is "qualevik.enrolment."
 * followed by the authenticator id, so each authenticator keeps its enrolment values apart.
 */
package com.qualevik.sdk.authenticator.data;

import android.content.Context;

import com.qualevik.sdk.crypto.SecureStorage;

/** An authenticator's enrolment storage, one namespace per authenticator id. */
public class StorageUtils {

    public static EnrolmentStorage getEnrolmentStorage(Context context, String authenticatorId) {
        // Each call makes a new wrapper, but calls with the same id open the same preferences
        // name.
        return new EnrolmentStorage(new SecureStorage(context, "qualevik.enrolment." + authenticatorId));
    }

    public static class EnrolmentStorage {
        private final SecureStorage secureStorage;

        EnrolmentStorage(SecureStorage secureStorage) {
            this.secureStorage = secureStorage;
        }

        public SecureStorage getSecureStorage() {
            return secureStorage;
        }
    }
}
