package com.qualevik.fido.client.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevik.fido.client.sdk.IXUAFCommService;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Operation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What every service has: the link to the FIDO server, whether its operation is in progress and
 * whether a cancellation was asked for, and the app id of the last request it read.
 */
public abstract class BaseService {

    /** Lets one operation run at a time. */
    public interface ISemaphoreManager {
        void acquire();

        void release();
    }

    /** Holds the UAF operation in progress, so that it can be cancelled. */
    public interface IAuthenticationOperationListener {
        void setAuthenticationOperation(Object operation);

        Object getCurrentFidoOperation();

        boolean cancelAuthenticationOperation();
    }

    /** Holds the operation's pending choice of authenticators until the app answers it. */
    public interface IChooseAuthenticatorCallbackListener {
        void setChooseAuthenticatorCallback(IChooseAuthenticatorCallback callback);

        void submitUserSelectedAuth(Authenticator[] authenticators);
    }

    private static IXUAFCommService defaultCommunicationService;

    protected IXUAFCommService communicationService = defaultCommunicationService;
    protected boolean cancellationRequested;
    private boolean processInProgress;

    public static void setDefaultCommunicationService(IXUAFCommService service) {
        defaultCommunicationService = service;
    }

    public void setCommunicationService(IXUAFCommService communicationService) {
        this.communicationService = communicationService;
    }

    public void cancelCurrentOperation() {
        cancellationRequested = true;
    }

    protected void setProcessInProgress(boolean inProgress) {
        processInProgress = inProgress;
    }

    protected boolean checkIsProcessInProgress() {
        return processInProgress;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("qualevik.fido.services", Context.MODE_PRIVATE);
    }

    /** Keeps the app id of a UAF request's header (the operation's request). */
    protected void saveAppID(Context context, String uafRequest, Operation operation) {
        try {
            String appId = new JSONArray(uafRequest).getJSONObject(0).getJSONObject("header").optString("appID", "");
            preferences(context).edit().putString("appID", appId).apply();
        } catch (Exception e) {
            preferences(context).edit().remove("appID").apply();
        }
    }

    protected String getAppID(Context context) {
        return preferences(context).getString("appID", "");
    }

    /** The "retriesRemaining" of a server response, or -1 when it has none. */
    protected int getUserRetries(Context context, String response) {
        try {
            return new JSONObject(response).optInt("retriesRemaining", -1);
        } catch (Exception e) {
            return -1;
        }
    }
}
