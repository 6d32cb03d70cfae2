package com.qualevik.sdk.authenticator.controller;

import com.qualevik.sdk.authenticator.Authenticator;

/** A client-side authenticator locks itself after too many failed verification attempts. */
public interface ClientLockingProtocol {

    LockInfo getLockInfo();

    class LockInfo {
        private final Authenticator.Lock state;

        public LockInfo(Authenticator.Lock state) {
            this.state = state;
        }

        public Authenticator.Lock getState() {
            return state;
        }
    }
}
