/*
 * Holds the authenticators of a paged choice and the index of the page being updated;
 * HeadlessAuthenticator passes that index on to PagedAuthenticatorSelection.
 */
package com.qualevik.fido.client.sdk.ui;

import com.qualevik.fido.client.sdk.model.Authenticator;

/** Authenticators shown page by page, and the page that is being updated. */
public class PagedUIAuthenticators {
    private final Authenticator[] authenticators;
    private final int updateAuthenticatorIndex;

    /**
     * The array is kept as given, not copied.
     */
    public PagedUIAuthenticators(Authenticator[] authenticators, int updateAuthenticatorIndex) {
        this.authenticators = authenticators;
        this.updateAuthenticatorIndex = updateAuthenticatorIndex;
    }

    public Authenticator[] getAuthenticators() {
        return authenticators;
    }

    public int getUpdateAuthenticatorIndex() {
        return updateAuthenticatorIndex;
    }
}
