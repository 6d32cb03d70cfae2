/*
 * Drives one headless authentication from the server request to the server's verdict, each server
 * or core callback advancing the run. A one-element flag shared by every callback marks the run as
 * over, so that late core callbacks are ignored. The failure paths go through end, which clears
 * the cancellable operation, unsubscribes and releases the semaphore. The success path instead
 * leaves the release to NotifyService.
 */
package com.qualevik.fido.client.sdk.services.authentication;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.HeadlessAuthenticationEventListener;
import com.qualevik.fido.client.sdk.PagedAuthenticatorSelection;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.fido.client.sdk.events.EventManager;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.fido.client.sdk.services.notify.NotifyService;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.sdk.crypto.log.LogUtils;

/**
 * Runs a FIDO UAF authentication without built-in UI: takes the semaphore, gets an authentication
 * request from the server, hands the chosen authenticator to the listener
 * (onReadyToAuthenticate) for its controller's capture, posts the UAF response and reports the
 * server's verdict through NotifyService, which releases the semaphore. A failed capture is
 * reported to the server and ends the run.
 */
public class HeadlessAuthenticator extends BaseService implements EventManager.Subscriber {

    private static final String TAG = "c";

    private final Context context;
    private final Fido fido;
    /**
     * Built once per instance from the same context and Fido, and reused for the verdict of every
     * run.
     */
    private final NotifyService notifyService;

    public HeadlessAuthenticator(Context context, Fido fido) {
        this.context = context;
        this.fido = fido;
        this.notifyService = new NotifyService(context, fido);
    }

    @Override
    public void onEvent(String type) {
        // Only the cancel event is acted on, and other event types that reach this subscriber
        // while it is registered are ignored.
        if (type.equals("cancelCurrentOperation")) {
            cancelCurrentOperation();
        }
    }

    /** Cancels a run that waits for a capture: it fails as USER_CANCELLED. */
    @Override
    public void cancelCurrentOperation() {
        // Outside a run there is nothing to cancel, so the request is dropped; this override never
        // sets the inherited cancellationRequested.
        if (checkIsProcessInProgress()) {
            fido.cancelAuthenticationOperation();
        }
    }

    public void startAuthentication(final Bundle parameters, final IFidoSdk.AuthenticatorChoiceUI choiceUI, final HeadlessAuthenticationEventListener listener) {
        LogUtils.INSTANCE.logVerbose(context, TAG, "startAuthentication: " + parameters);
        // Taken before anything else so that runs don't overlap; each run must give it back
        // exactly once, through end or NotifyService.
        fido.acquire();
        fido.register(this);
        setProcessInProgress(true);
        SdkCore.getInstance().setAuthenticatorChoiceUI(choiceUI);
        // Username may be null when the bundle lacks it, and it is still put into the
        // failed-attempt bundle and passed to serviceUpdate.
        final String username = parameters.getString("username");
        // Set once the run has ended, so that the core's late answers (a cancelled capture) are dropped.
        final boolean[] ended = new boolean[1];
        // The lambdas and the anonymous callback below share ended as a one-element array, because
        // a captured local can't be reassigned.
        communicationService.serviceRequestAuthentication(parameters, request -> {
            // The run ends before the listener hears of the failure, so the semaphore is already
            // free if the listener starts a new run.
            if (!request.isSuccessful()) {
                end(ended);
                listener.onAuthenticationFailed(request.getErrorInfo());
                return;
            }
            // If the request doesn't parse, saveAppID removes any app id saved before rather than
            // keeping a stale one.
            saveAppID(context, request.getResponse(), Operation.Auth);
            SdkCore.getInstance().authenticate(context, request.getResponse(), parameters, new AuthenticationCallback() {
                @Override
                public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback) {
                    // The core's choice is answered at once with a null selection through Fido, so
                    // the headless flow never asks the app to pick here.
                    fido.setChooseAuthenticatorCallback(callback);
                    fido.submitUserSelectedAuth(null);
                }

                @Override
                public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {
                    listener.onReadyToAuthenticate(new PagedAuthenticatorSelection(pagedUIAuthenticators, pagedUIAuthenticators.getUpdateAuthenticatorIndex()));
                }

                @Override
                public void onUafAuthenticationComplete(String uafResponse) {
                    // Cleared before posting, so a cancel during the server call no longer reaches
                    // the finished capture.
                    fido.setAuthenticationOperation(null);
                    communicationService.serviceAuthenticate(uafResponse, result -> {
                        // This path doesn't call end: it marks the run over and unsubscribes, but
                        // doesn't release, because NotifyService releases after the verdict.
                        ended[0] = true;
                        setProcessInProgress(false);
                        fido.unregister(HeadlessAuthenticator.this);
                        if (result.isSuccessful()) {
                            notifyService.notifyAuthenticationResult(result, listener);
                        } else {
                            notifyService.notifyAuthenticationError(uafResponse, listener, result);
                        }
                    });
                }

                @Override
                public void onUafAuthenticationFailed(Error error) {
                    // A failure arriving after the run ended, such as that of a capture cancelled
                    // after a failed attempt, is dropped so the listener isn't told twice and
                    // release isn't repeated.
                    if (!ended[0]) {
                        end(ended);
                        listener.onAuthenticationFailed(error);
                    }
                }

                @Override
                public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle failure) {
                    // A copy, so adding the username and aaid leaves the core's failure bundle
                    // unchanged.
                    Bundle attempt = new Bundle(failure);
                    attempt.putString("username", username);
                    attempt.putString("aaid", authenticator.getAaid());
                    communicationService.serviceSubmitFailedAuthData(attempt, result -> {
                        // The run is marked ended before the capture is cancelled, so the failure
                        // the cancellation produces is then dropped by onUafAuthenticationFailed.
                        end(ended);
                        SdkCore.getInstance().cancelCapture();
                        if (!result.isSuccessful()) {
                            listener.onSubmitFailedAttemptFailed(result.getErrorInfo().getCode(), result.getErrorInfo().getMessage());
                            return;
                        }
                        // Only exactly one retry left warns: {"retriesRemaining":1} warns, while 2
                        // or -1 (missing field or unparsable response) don't; completion is
                        // reported either way.
                        if (getUserRetries(context, result.getResponse()) == 1) {
                            listener.onUserLockWarning();
                        }
                        listener.onSubmitFailedAttemptComplete(authenticator, username);
                    });
                }

                @Override
                public void onServerData(String serverData, IServerDataAuthenticateCallback callback) {
                    // The server's answer always goes back to the core. On failure the error
                    // message and its code fill the response and code slots, and the cast to short
                    // wraps a code above 32767, so 40000 becomes -25536.
                    communicationService.serviceUpdate(serverData, username, result -> {
                        if (result.isSuccessful()) {
                            callback.onServerAuthenticateComplete(result.getResponse(), result.getResponseCode());
                        } else {
                            callback.onServerAuthenticateComplete(result.getErrorInfo().getMessage(), (short) result.getErrorInfo().getCode());
                        }
                    });
                }
            });
            // Registered once the core has taken the request, so that a cancel reaches its capture.
            if (!ended[0]) {
                // Skipped when a callback already ended the run during authenticate, so no
                // operation is left set for a finished run.
                fido.setAuthenticationOperation((IUafCancellableClientOperation) () -> SdkCore.getInstance().cancelCapture());
            }
        });
    }

    /**
     * Ends a failed run by undoing what startAuthentication set up, in the same pairing: ended
     * flag, cancellable operation, progress flag, subscription, then the semaphore.
     */
    private void end(boolean[] ended) {
        ended[0] = true;
        fido.setAuthenticationOperation(null);
        setProcessInProgress(false);
        fido.unregister(this);
        fido.release();
    }
}
