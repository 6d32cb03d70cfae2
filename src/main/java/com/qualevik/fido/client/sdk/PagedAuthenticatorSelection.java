package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.sdk.authenticator.Authenticator;

/**
 * The page of the operation's authenticators that is being captured. Its authenticators' controllers
 * report their captures to the operation that is waiting for them.
 */
public class PagedAuthenticatorSelection implements AuthenticatorChoiceGroup {
    private final PagedUIAuthenticators authenticators;
    private final int index;

    public PagedAuthenticatorSelection(PagedUIAuthenticators authenticators, int index) {
        this.authenticators = authenticators;
        this.index = index;
    }

    @Override
    public boolean containsAaid(String aaid) {
        return authenticators.getAuthenticators()[index].getAaid().equals(aaid);
    }

    @Override
    public Authenticator getAuthenticatorWithAaid(String aaid) {
        return containsAaid(aaid) ? SdkCore.getInstance().getCaptureAuthenticator(aaid) : null;
    }
}
