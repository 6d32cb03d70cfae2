/*
 * Answers a policy check by scanning the authenticators that discovery reports for one with the
 * given AAID that the optional filter accepts. The callback gets exactly one answer: completion on
 * the first match, or the no-suitable-authenticator error once the loop finds none.
 */
package com.qualevik.fido.client.sdk.policy;

import android.content.Context;

import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafCheckPolicyCallback;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.fido.client.sdk.model.Authenticator;

/** Whether this device has the authenticator, and the filter (when given) accepts it. */
public class CheckPolicyOperation {
    public void checkPolicy(Context context, String aaid, IFidoSdk.AuthenticatorFilter authenticatorFilter, IUafCheckPolicyCallback callback) {
        for (Authenticator authenticator : SdkCore.getInstance().discover(context).getAvailableAuthenticators()) {
            // A null filter accepts any authenticator whose AAID matches, and a null aaid argument
            // never matches because equals on a string returns false for null.
            if (authenticator.getAaid().equals(aaid) && (authenticatorFilter == null || authenticatorFilter.accept(authenticator))) {
                callback.onUafCheckPolicyComplete();
                return;
            }
        }
        callback.onUafCheckPolicyFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
    }
}
