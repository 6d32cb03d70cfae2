/*
 * Runs two policy operations, each guarded by a shared semaphore: checking a policy against an
 * authenticator filter, and fetching the server's registration policy to turn it into a list of
 * authenticator registrations for a user. Each public call acquires the semaphore and sets the
 * in-progress flag before it starts asynchronous work. The callbacks release the semaphore and
 * clear the flag before notifying the caller. For registrations, the listener is parked in a
 * field; performCheckForRegistrations reads it back, releases, and then builds the list with
 * PolicyAuthListProcessor. Server requests go through the communicationService inherited from
 * BaseService.
 */
package com.qualevik.fido.client.sdk.services.policy;

import android.content.Context;

import com.qualevik.fido.client.sdk.IXUAFCheckPolicyListener;
import com.qualevik.fido.client.sdk.IXUAFPolicyAuthListListener;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafCheckPolicyCallback;
import com.qualevik.fido.client.sdk.model.AuthenticatorReg;
import com.qualevik.fido.client.sdk.policy.CheckPolicyOperation;
import com.qualevik.fido.client.sdk.policy.PolicyAuthListProcessor;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.sdk.crypto.log.LogUtils;

public class PolicyAuthListService extends BaseService {

    private static final String TAG = "a";

    private final Context context;
    private final ISemaphoreManager semaphoreManager;
    /**
     * Overwritten by each checkForRegistrations call and read once per response in
     * performCheckForRegistrations.
     */
    private IXUAFPolicyAuthListListener authListListener;

    public PolicyAuthListService(Context context, ISemaphoreManager semaphoreManager) {
        this.context = context;
        this.semaphoreManager = semaphoreManager;
    }

    /**
     * Blocks on the semaphore before starting. Both outcomes release it and clear the flag before
     * forwarding to the listener, so the listener always sees the service idle.
     */
    public void checkPolicy(String aaid, IFidoSdk.AuthenticatorFilter authenticatorFilter, IXUAFCheckPolicyListener listener) {
        semaphoreManager.acquire();
        setProcessInProgress(true);

        CheckPolicyOperation operation = new CheckPolicyOperation();
        operation.checkPolicy(context, aaid, authenticatorFilter, new IUafCheckPolicyCallback() {
            @Override
            public void onUafCheckPolicyComplete() {
                LogUtils.INSTANCE.logDebug(context, TAG, "onUafCheckPolicyComplete: ");
                semaphoreManager.release();
                setProcessInProgress(false);
                listener.onUafCheckPolicyComplete();
            }
            @Override
            public void onUafCheckPolicyFailed(final int errorCode, final String errorMsg) {
                LogUtils.INSTANCE.logError(context, TAG, "onUafCheckPolicyFailed: " + errorMsg);
                semaphoreManager.release();
                setProcessInProgress(false);
                listener.onUafCheckPolicyFailed(errorCode, errorMsg);
            }
        });
    }

    public void checkForRegistrations(String username, IXUAFPolicyAuthListListener listener) {
        LogUtils.INSTANCE.logVerbose(context, TAG, "checkForRegistrations: " + username);

        semaphoreManager.acquire();
        setProcessInProgress(true);
        // Kept in a field for the asynchronous response, which reads it before the semaphore is
        // released; failures go to this call's own listener.
        this.authListListener = listener;

        // On a failed request the semaphore is released here, because performCheckForRegistrations
        // is never reached; the server's error code and message go to the listener only if it is
        // non-null.
        communicationService.serviceRequestRegistrationPolicy(result -> {
            if (result.isSuccessful()) {
                try {
                    performCheckForRegistrations(result.getResponse(), username);
                } catch (Exception e) {
                    // Exceptions from processing the policy response are reported with
                    // UNEXPECTED_ERROR_CODE and their message.
                    listener.onError(ErrorFactory.UNEXPECTED_ERROR_CODE, e.getMessage());
                }
            } else {
                semaphoreManager.release();
                setProcessInProgress(false);
                if (listener != null) {
                    listener.onError(result.getErrorInfo().getCode(), result.getErrorInfo().getMessage());
                }
            }
        });
    }

    private void performCheckForRegistrations(String policy, String username) throws Exception {
        // The local copy is taken before release. A later call that acquires the semaphore and
        // overwrites the field therefore cannot redirect this result.
        IXUAFPolicyAuthListListener authListListener = this.authListListener;
        semaphoreManager.release();
        setProcessInProgress(false);
        PolicyAuthListProcessor processor = new PolicyAuthListProcessor();
        // The array is built from the policy text, the username and the application ID returned by
        // getAppID.
        AuthenticatorReg[] authenticatorRegs = processor.getPolicyAuthList(context, policy, username, getAppID(context));
        // With no stored listener, the result is only logged and dropped.
        if (authListListener != null) {
            authListListener.onPolicyAuthListAvailable(authenticatorRegs);
        } else {
            LogUtils.INSTANCE.logVerbose(context, TAG, "performCheckForRegistrations: policyAuthListListener is null");
        }
    }
}
