/*
 * Runs a FIDO UAF registration without built-in UI. registerWithUsername takes the semaphore,
 * fetches a registration request from the server and hands it to UafRegistrationHandler. The
 * handler's callbacks are then relayed to the app's RegistrationEventListener: authenticator
 * choice, server-data round trips, failed attempts and lock warnings. The UAF response is finally
 * posted to the server, and the outcome is reported through NotifyService. Every asynchronous
 * callback first checks the inherited cancellationRequested flag; when it is set, the callback
 * usually clears it and drops its own result. pendingError and userLockWarned carry state between
 * callbacks within one run.
 */
package com.qualevik.fido.client.sdk.services.register;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.IXUAFRegisterEventListener;
import com.qualevik.fido.client.sdk.IXUAFRegisterHeadlessEventListener;
import com.qualevik.fido.client.sdk.PagedAuthenticatorSelection;
import com.qualevik.fido.client.sdk.RegistrationEventListener;
import com.qualevik.fido.client.sdk.ServerCommResult;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.core.impl.SdkCore;
import com.qualevik.fido.client.sdk.events.EventManager;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.Operation;
import com.qualevik.fido.client.sdk.reg.UafRegistrationHandler;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.fido.client.sdk.services.notify.NotifyService;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.sdk.crypto.log.LogUtils;

import java.util.Arrays;

/**
 * Subscribes to the Fido event publisher, so a broadcast "cancelCurrentOperation" event cancels
 * the registration in progress. The same Fido object serves as listener, publisher and semaphore
 * manager.
 */
public class HeadlessRegistrationHelper extends BaseService implements EventManager.Subscriber {

    private static final String logTag = "b";

    private final Context                               context;
    /**
     * authenticationOperationListener, chooseAuthenticatorCallbackListener, eventPublisher and
     * semaphoreManager are all the one Fido instance passed to the constructor.
     */
    private final IAuthenticationOperationListener      authenticationOperationListener;
    private final IChooseAuthenticatorCallbackListener  chooseAuthenticatorCallbackListener;
    private final NotifyService                         notificationService;
    private final EventManager.Publisher                eventPublisher;
    /**
     * Acquired in registerWithUsername before any per-run field is written. It is released on the
     * failure and cancel paths.
     */
    private final ISemaphoreManager                     semaphoreManager;
    private final UafRegistrationHandler                registrationHandler;

    /**
     * May be null, so most callbacks log instead of calling it. Some paths also depend on its
     * exact subtype.
     */
    private RegistrationEventListener   registerEventListener;
    private String                      username;
    /**
     * Reset at the start of each run. Only the failed-attempt path reads it, so that path warns at
     * most once per registration.
     */
    private boolean                     userLockWarned;
    /**
     * Holds a server error from serviceUpdate while the handler is cancelled. When the handler
     * later reports USER_CANCELLED, onUafRegistrationFailed reports this error instead.
     */
    private Error                       pendingError;

    /**
     * Fido must implement every listener, publisher and semaphore interface assigned below, or
     * these assignments would not compile.
     */
    public HeadlessRegistrationHelper(final Context context,
                                      final Fido fido) {

        this.context = context;
        authenticationOperationListener = fido;
        chooseAuthenticatorCallbackListener = fido;
        registrationHandler = new UafRegistrationHandler();
        notificationService = new NotifyService(context, fido);
        this.eventPublisher = fido;
        this.semaphoreManager = fido;
    }

    /**
     * Resets the inherited state and stops any pending notification first. The semaphore release
     * and the user-cancelled report happen only while a process is marked in progress; otherwise,
     * pending callbacks see the cancellation flag on their own.
     */
    @Override
    public void cancelCurrentOperation() {
        LogUtils.INSTANCE.logVerbose(context, logTag, "cancelCurrentOperation: ");
        super.cancelCurrentOperation();
        notificationService.cancelCurrentOperation();
        if (checkIsProcessInProgress()) {
            semaphoreManager.release();
            processCancelAtRegistration();
        }
    }

    @Override
    public void onEvent(String event) {

        // All other event strings are ignored.
        if (event.equals("cancelCurrentOperation")) {
            this.cancelCurrentOperation();
        }
    }

    /**
     * Starts the handler with the server's registration request. The anonymous callback turns each
     * handler event into a listener call, a server call or a cancellation step.
     */
    private void startUafRegistration(final String authRequest,
                                      final Bundle parameters) throws Exception {

        registrationHandler.processRegistration(context, authRequest, parameters, new IUafRegistrationExCallback() {

            @Override
            public void onUafRegistrationComplete(final String uafResponse) {
                LogUtils.INSTANCE.logVerbose(context, logTag, "onUafRegistrationComplete: response ");
                // If cancellation arrived while the authenticator ran, the produced response is
                // not sent to the server. It is reported through the notify service as a
                // USER_CANCELLED registration error.
                if (cancellationRequested) {
                    eventPublisher.unregister(HeadlessRegistrationHelper.this);
                    notificationService.notifyRegistrationError(uafResponse, registerEventListener, ErrorFactory.createError(context, ErrorFactory.USER_CANCELLED_CODE));
                } else {
                    // Clears the active operation once the handler has produced its response.
                    // Server submission then continues in completeRegistration.
                    authenticationOperationListener.setAuthenticationOperation(null);
                    completeRegistration(uafResponse);
                }
            }

            @Override
            public void onAuthenticationAttemptFailed(final Authenticator authenticator,
                                                      final Bundle parameters) {
                LogUtils.INSTANCE.logVerbose(context, logTag, "onAuthenticationAttemptFailed: ");
                // A set flag is consumed here: it is reset, and the failed attempt is not reported
                // to the server.
                if (cancellationRequested) {
                    cancellationRequested = false;
                } else {
                    // Reports the failed attempt to the server and reads the remaining retries
                    // from its response. For example, 2 left does nothing; 1 left warns once; a
                    // later response with 1 left is suppressed by userLockWarned.
                    communicationService.serviceSubmitFailedAuthData(parameters, result -> {
                        LogUtils.INSTANCE.logVerbose(context, logTag, "onAuthenticationAttemptFailed: ");
                        if (cancellationRequested) {
                            cancellationRequested = false;
                        } else {
                            if (result.isSuccessful()) {
                                int retryLeft = getUserRetries(context, result.getResponse());
                                if (retryLeft == 1 && !userLockWarned) {
                                    // With in-progress cleared, a cancelCurrentOperation issued
                                    // during the warning skips the semaphore release and the
                                    // cancellation report in that method.
                                    setProcessInProgress(false);
                                    if (registerEventListener != null) {
                                        registerEventListener.onUserLockWarning();
                                    } else {
                                        LogUtils.INSTANCE.logVerbose(context, logTag, "onAuthenticationAttemptFailed: registerEventListener is null");
                                    }
                                    userLockWarned = true;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback chooseAuthenticatorCallback) {
                LogUtils.INSTANCE.logVerbose(context, logTag, "chooseAuthenticator: " + Arrays.deepToString(authenticators));
                // On cancellation, the handler is cancelled instead of being given a choice.
                if (cancellationRequested) {
                    authenticationOperationListener.cancelAuthenticationOperation();
                    cancellationRequested = false;
                } else if (registerEventListener instanceof IXUAFRegisterEventListener) {
                    chooseAuthenticatorCallbackListener.setChooseAuthenticatorCallback(chooseAuthenticatorCallback);
                    ((IXUAFRegisterEventListener) registerEventListener).onAuthListAvailable(authenticators);
                } else {
                    // Listeners without list support get no choice: null is submitted immediately.
                    chooseAuthenticatorCallbackListener.setChooseAuthenticatorCallback(chooseAuthenticatorCallback);
                    chooseAuthenticatorCallbackListener.submitUserSelectedAuth(null);
                }
            }

            @Override
            public void onUafRegistrationFailed(final Error error) {
                LogUtils.INSTANCE.logError(context, logTag, "onUafRegistrationFailed: " + error);

                // On cancellation, only the flag is cleared. Any listener report comes from the
                // cancelCurrentOperation path, and only while a process is marked in progress.
                if (cancellationRequested) {
                    cancellationRequested = false;
                } else {
                    authenticationOperationListener.setAuthenticationOperation(null);
                    setProcessInProgress(false);
                    eventPublisher.unregister(HeadlessRegistrationHelper.this);
                    semaphoreManager.release();

                    // This is the second half of the submitServerData failure path. There the
                    // handler was cancelled and the server error was saved. The handler then
                    // reports USER_CANCELLED, and the saved server code and message are reported
                    // instead. A copy is passed before pendingError is cleared.
                    if (error.getCode() == ErrorFactory.USER_CANCELLED_CODE &&
                            pendingError != null) {
                        if (registerEventListener != null) {
                            registerEventListener.onRegistrationFailed(new Error(pendingError.getCode(),
                                    pendingError.getMessage()));
                        } else {
                            LogUtils.INSTANCE.logVerbose(context, logTag, "onUafRegistrationFailed: registerEventListener is null");
                        }
                        pendingError = null;
                    } else {
                        if (registerEventListener != null) {
                            registerEventListener.onRegistrationFailed(error);
                        } else {
                            LogUtils.INSTANCE.logVerbose(context, logTag, "onUafRegistrationFailed: registerEventListener is null");
                        }
                    }
                }
            }

            @Override
            public void onUserLockWarning() {
                LogUtils.INSTANCE.logWarn(context, logTag, "onUserLockWarning: ");
                // Unlike the failed-attempt path, this warning is not gated by userLockWarned. It
                // still sets the flag, so a later one-retry response from a failed attempt is not
                // warned again.
                if (!cancellationRequested) {
                    setProcessInProgress(false);
                    if (registerEventListener != null) {
                        registerEventListener.onUserLockWarning();
                    } else {
                        LogUtils.INSTANCE.logVerbose(context, logTag, "onUserLockWarning: registerEventListener is null");
                    }
                    userLockWarned = true;
                }
            }

            @Override
            public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {
                LogUtils.INSTANCE.logVerbose(context, logTag, "onPagedUIAuthenticatorsReady: ");
                if (cancellationRequested) {
                    cancellationRequested = false;
                } else {
                    // Wraps the paged authenticators together with their update index for the app.
                    PagedAuthenticatorSelection selection =
                            new PagedAuthenticatorSelection(pagedUIAuthenticators, pagedUIAuthenticators.getUpdateAuthenticatorIndex());
                    // A non-null listener must implement IXUAFRegisterHeadlessEventListener; any
                    // other type makes this cast throw ClassCastException.
                    if (registerEventListener != null) {
                        ((IXUAFRegisterHeadlessEventListener) registerEventListener).onReadyToAuthenticate(selection);
                    } else {
                        LogUtils.INSTANCE.logVerbose(context, logTag, "onPagedUIAuthenticatorsReady: registerHeadlessEventListener is null");
                    }
                }
            }

            @Override
            public void onServerData(final String serverRequest,
                                     final IServerDataAuthenticateCallback callback) {

                // The flag stays set when cancelAuthenticationOperation returns true, so the next
                // handler callback still sees the cancellation. It is cleared only when that call
                // returns false.
                if (cancellationRequested) {
                    if (!authenticationOperationListener.cancelAuthenticationOperation()) {
                        cancellationRequested = false;
                    }
                } else {
                    submitServerData(serverRequest, callback);
                }
            }
        });

        // Registers the handler as the current operation once processRegistration has returned, so
        // later cancel calls on the listener can reach it.
        authenticationOperationListener.setAuthenticationOperation(registrationHandler);
    }

    /**
     * Starts registration for the given username.
     *
     * @param username                  Username.
     */
    public void registerWithUsername(final String username,
                                     final Bundle params, final IFidoSdk.AuthenticatorChoiceUI chooseAuthUI,
                                     final RegistrationEventListener registerEventListener) {
        LogUtils.INSTANCE.logVerbose(context, logTag, "registerWithUsername: " + username);
        // Acquired before any field is reset, so the fields written below belong to the caller
        // holding the semaphore.
        semaphoreManager.acquire();
        eventPublisher.register(this);
        this.registerEventListener = registerEventListener;
        this.username = username;
        // Clears flags left by a previous run, so a stale cancellation or warning does not affect
        // this one.
        cancellationRequested = false;
        userLockWarned = false;
        setProcessInProgress(true);
        // The choice UI is stored on the shared SdkCore singleton rather than on this helper.
        SdkCore.getInstance().setAuthenticatorChoiceUI(chooseAuthUI);
        requestRegistration(username, params);
    }

    /**
     * Starts an asynchronous operation to get a registration request from the server.
     *
     * @param username                  Username.
     */
    private void requestRegistration(final String username, final Bundle parameters) {
        LogUtils.INSTANCE.logVerbose(context, logTag, "getRegistrationRequest: username: " + username + " params: " + parameters);
        // Asks the server for a registration request for this user. Cancellation is checked before
        // the result is used.
        communicationService.serviceRequestRegistrationWithUsername(username, result -> {
            if (cancellationRequested) {
                cancellationRequested = false;
            } else {
                if (result.isSuccessful()) {
                    String registrationRequest = result.getResponse();
                    // Stores the AppID from the request for the registration operation before the
                    // handler processes it.
                    saveAppID(context, registrationRequest, Operation.Reg);
                    try {
                        startUafRegistration(registrationRequest, parameters);
                    } catch (Exception e) {
                        handleRegistrationFailure(new ServerCommResult(new Error(ErrorFactory.UNEXPECTED_ERROR_CODE, e.getMessage())));
                    }
                } else {
                    LogUtils.INSTANCE.logError(context, logTag, "getRegistrationRequest: Error: " + result.getErrorInfo());
                    handleRegistrationFailure(result);
                }
            }
        });
    }

    /**
     * Ends a run that failed before or during startup. It clears in-progress, unsubscribes from
     * events, releases the semaphore, and then reports a fresh Error carrying the server's code
     * and message.
     */
    private void handleRegistrationFailure(ServerCommResult result) {
        setProcessInProgress(false);

        eventPublisher.unregister(HeadlessRegistrationHelper.this);

        semaphoreManager.release();
        if (registerEventListener != null) {
            registerEventListener.onRegistrationFailed(new Error(result.getErrorInfo().getCode(), result.getErrorInfo().getMessage()));
        }
    }

    /**
     * Forwards a server request produced by the handler to the server through serviceUpdate,
     * tagged with the stored username. The reply is passed back to the handler through the
     * callback.
     */
    private void submitServerData(final String serverData, final IServerDataAuthenticateCallback callback) {
        LogUtils.INSTANCE.logVerbose(context, logTag, "submitADoSRegistrationData: ");

        communicationService.serviceUpdate(serverData, username,
                        result -> {
                            if (cancellationRequested) {
                                if (!authenticationOperationListener.cancelAuthenticationOperation()) {
                                    cancellationRequested = false;
                                }
                            } else {
                                if (result.isSuccessful()) {
                                    int userRetries = getUserRetries(context, result.getResponse());
                                    LogUtils.INSTANCE.logVerbose(context, logTag, "submitADoSRegistrationData serviceUpdate:" + userRetries);
                                    // Warns when exactly one retry remains; this check ignores
                                    // userLockWarned. Even after a warning, the response is still
                                    // passed back to the handler.
                                    if (userRetries == 1) {
                                        setProcessInProgress(false);

                                        if (registerEventListener != null) {
                                            registerEventListener.onUserLockWarning();
                                        } else {
                                            LogUtils.INSTANCE.logVerbose(context, logTag, "submitADoSRegistrationData: registerEventListener is null");
                                        }
                                    }
                                    callback.onServerAuthenticateComplete(result.getResponse(), result.getResponseCode());
                                } else {
                                    // On failure, the server error is saved and the handler is
                                    // cancelled. For other listener types, the saved error is
                                    // reported later, when the handler calls
                                    // onUafRegistrationFailed with USER_CANCELLED.
                                    pendingError = new Error(result.getErrorInfo().getCode(),
                                            result.getErrorInfo().getMessage());
                                    setProcessInProgress(false);
                                    authenticationOperationListener.cancelAuthenticationOperation();
                                    eventPublisher.unregister(HeadlessRegistrationHelper.this);
                                    // Unless the cancelled handler has already reported it,
                                    // headless listeners get the server error here, pendingError
                                    // is cleared and the handler's later USER_CANCELLED report is
                                    // dropped as a cancellation.
                                    if (registerEventListener instanceof IXUAFRegisterHeadlessEventListener && pendingError != null) {
                                        cancellationRequested = true;
                                        setProcessInProgress(false);
                                        semaphoreManager.release();
                                        registerEventListener.onRegistrationFailed(pendingError);
                                        pendingError = null;
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * Posts the final UAF response to the server. The helper unregisters from events first,
     * whatever the outcome. A cancellation that arrives during the call turns the outcome into a
     * USER_CANCELLED error; otherwise, the server result drives the notification.
     */
    private void completeRegistration(final String uafResponse) {
        communicationService.serviceRegister(uafResponse,
                (ServerCommResult result) -> {
                    eventPublisher.unregister(HeadlessRegistrationHelper.this);
                    if (cancellationRequested) {
                        notificationService.notifyRegistrationError(uafResponse, registerEventListener, ErrorFactory.createError(context, ErrorFactory.USER_CANCELLED_CODE));
                    } else {
                        LogUtils.INSTANCE.logVerbose(context, logTag, "serviceRegister: Result is successful: " + result.isSuccessful());
                        if (result.isSuccessful()) {
                            // A successful result without a body throws NullPointerException from
                            // this callback instead of notifying the listener.
                            if (result.getResponse() == null) {
                                LogUtils.INSTANCE.logError(context, logTag, "serviceRegister: uafResponse is null");
                                throw new NullPointerException("uafResponse is null");
                            }
                            notificationService.notifyRegistrationResult(result, registerEventListener);
                        } else {
                            // The error is reported together with the UAF response that was sent.
                            notificationService.notifyRegistrationError(uafResponse, registerEventListener,
                                    new Error(result.getErrorInfo().getCode(), result.getErrorInfo().getMessage()));
                        }
                    }
                });
    }

    /**
     * Called from cancelCurrentOperation after the semaphore is released. It cancels and detaches
     * the handler, clears in-progress, unsubscribes, and reports a USER_CANCELLED error created by
     * ErrorFactory.
     */
    private void processCancelAtRegistration() {
        LogUtils.INSTANCE.logVerbose(context, logTag, "processCancelAtRegistration: ");
        authenticationOperationListener.cancelAuthenticationOperation();
        authenticationOperationListener.setAuthenticationOperation(null);
        setProcessInProgress(false);
        eventPublisher.unregister(HeadlessRegistrationHelper.this);
        if (registerEventListener != null) {
            registerEventListener.onRegistrationFailed(ErrorFactory.createError(context, ErrorFactory.USER_CANCELLED_CODE));
        } else {
            LogUtils.INSTANCE.logVerbose(context, logTag, "processCancelAtRegistration: registerEventListener is null");
        }
    }
}
