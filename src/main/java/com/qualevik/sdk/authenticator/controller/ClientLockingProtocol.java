package com.qualevik.sdk.authenticator.controller;

import com.qualevik.sdk.authenticator.Authenticator;

/** A client-side authenticator locks itself after too many failed verification attempts. */
public interface ClientLockingProtocol {

    LockInfo getLockInfo();

    class LockInfo {
        private final Authenticator.Lock state;
        private final int remainingAttempts;

        public LockInfo(Authenticator.Lock state, int remainingAttempts) {
            this.state = state;
            this.remainingAttempts = remainingAttempts;
        }

        public Authenticator.Lock getState() {
            return state;
        }

        public int getRemainingAttempts() {
            return remainingAttempts;
        }
    }
}
