package com.qualevik.fido.client.sdk;

import android.os.Bundle;

/**
 * The link to the FIDO server that the services use. The app hands it to the Fido facade; each
 * call answers through its callback.
 */
public interface IXUAFCommService {
    interface Callback {
        void onResult(ServerCommResult result);
    }

    /** A registration request (UAF message) for the user. */
    void serviceRequestRegistrationWithUsername(String username, Callback callback);

    /** Posts the registration response; the result carries it back with the server's status code. */
    void serviceRegister(String uafResponse, Callback callback);

    /** An authentication request for the parameters (username, description and the app's metadata). */
    void serviceRequestAuthentication(Bundle parameters, Callback callback);

    /** Posts the authentication response; the result carries it back with the server's status code. */
    void serviceAuthenticate(String uafResponse, Callback callback);

    /** Posts a capture's data for the server to verify for the user. */
    void serviceUpdate(String serverData, String username, Callback callback);

    /** Reports a failed verification attempt; the response tells the user's remaining retries. */
    void serviceSubmitFailedAuthData(Bundle parameters, Callback callback);

    /** A deregistration request for the settings (the authenticator's AAID). */
    void serviceRequestDeregistration(String settings, Callback callback);

    /** The server's registration policy. */
    void serviceRequestRegistrationPolicy(Callback callback);
}
