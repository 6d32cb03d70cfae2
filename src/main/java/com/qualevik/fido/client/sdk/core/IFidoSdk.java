package com.qualevik.fido.client.sdk.core;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.DiscoveryData;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

/** The FIDO UAF client: initialisation, discovery and the UAF operations on server messages. */
public interface IFidoSdk {

    /** How the choice among authenticators is shown. */
    enum AuthenticatorChoiceUI { Paged }

    /** Which of the device's authenticators a policy check may use. */
    interface AuthenticatorFilter {
        boolean accept(com.qualevik.fido.client.sdk.model.Authenticator authenticator);
    }

    void initialise(Context context, Bundle parameters, CaptureFragmentFactory captureFragmentFactory, IUafInitialiseCallback callback);

    boolean isInitialised();

    Bundle getStatus(Context context);

    DiscoveryData discover(Context context);

    void register(Context context, String uafRequest, Bundle parameters, IUafRegistrationExCallback callback);

    void authenticate(Context context, String uafRequest, AuthenticationCallback callback);

    void authenticate(Context context, String uafRequest, Bundle parameters, AuthenticationCallback callback);

    void notifyUafResult(Context context, String uafResponse, short responseCode, NotifyResultCallback callback);

    void notifyUafResult(Context context, String uafResponse, short responseCode);

    void deregister(Context context, String uafRequest, IUafDeregistrationCallback callback);

    boolean hasValidKeys(Context context, String appId, String aaid);

    /** Whether some policy group of the request can be met by this device's authenticators. */
    void checkPolicy(Context context, String uafRequest, IUafCheckPolicyCallback callback);
}
