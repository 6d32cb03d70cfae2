package com.qualevik.fido.client.sdk.ui;

import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.sdk.authenticator.Authenticator;

/** The SDK's authenticators by AAID, for the services. */
public final class UIHelper {
    private UIHelper() {
    }

    public static Authenticator getAuthenticator(String aaid) {
        return SdkCore.getInstance().getAuthenticator(aaid);
    }

    /** null for an authenticator this device does not have. */
    public static Authenticator.Factor getFactor(Authenticator authenticator) {
        return authenticator == null ? null : authenticator.getFactor();
    }
}
