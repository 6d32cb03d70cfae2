/*
 * Runs a FIDO UAF authentication for one chosen authenticator AAID without the SDK's choice
 * screen. It hands a request bundle to a HeadlessAuthenticator and reacts to the event callbacks
 * it returns. Two fixed AAIDs go through authenticateWithAaid, which drives a fingerprint or
 * silent capture controller. Any other AAID whose factor is passcode is checked by feeding the
 * given passcode to a passcode controller. The Fido object passed to the constructor acts as
 * operation listener, event publisher and semaphore manager, so failure handling cancels the
 * current operation's UI and releases its semaphore through that one object.
 */
package com.qualevik.fido.client.sdk.services.authentication;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.qualevik.fido.client.sdk.AuthenticatorChoiceGroup;
import com.qualevik.fido.client.sdk.ControllerAccessor;
import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.HeadlessAuthenticationEventListener;
import com.qualevik.fido.client.sdk.IXUAFCallback;
import com.qualevik.fido.client.sdk.IXUAFListener;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.events.EventManager;
import com.qualevik.fido.client.sdk.model.Transaction;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.fido.client.sdk.ui.UIHelper;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.PasscodeControllerProtocol;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;
import com.qualevik.sdk.crypto.log.LogUtils;

/**
 * Subscribes to the Fido publisher while a request runs, so a cancel event from elsewhere can
 * reach onEvent.
 */
public class AuthenticationService extends BaseService implements EventManager.Subscriber {

    /**
     * Shared tag for every LogUtils call made by this service.
     */
    private static final String TAG = "a";
    private final Context context;
    private final IAuthenticationOperationListener operationListener;
    private final IXUAFListener listener;
    /**
     * The controllers are kept in fields so they outlive the callback that created them; each one
     * is assigned only on its own path, so the other two stay unset there.
     */
    private PasscodeControllerProtocol passcodeController;
    private CaptureControllerProtocol silentController;
    private FingerprintCaptureControllerProtocol fingerprintController;
    private final EventManager.Publisher eventPublisher;
    /**
     * Released here only on failures this class detects itself: controller creation errors, an
     * AAID the group does not offer, and a ServerValidationError capture result.
     */
    private final ISemaphoreManager semaphoreManager;
    /**
     * One headless authenticator per service, reused by both authentication paths.
     */
    private final HeadlessAuthenticator headlessAuthenticator;

    /**
     * The one Fido argument is stored under three interfaces, so Fido must implement
     * IAuthenticationOperationListener, EventManager.Publisher and ISemaphoreManager for these
     * assignments to compile.
     */
    public AuthenticationService(Context context,
                                 Fido fido,
                                 IXUAFListener listener) {

        this.context = context;
        this.operationListener = fido;
        this.listener = listener;
        headlessAuthenticator = new HeadlessAuthenticator(context, fido);
        eventPublisher = fido;
        semaphoreManager = fido;

    }

    @Override
    public void onEvent(String event) {
        // Only the exact event string "cancelCurrentOperation" leads to a cancel; any other event
        // is ignored.
        if (event.equals("cancelCurrentOperation")) {
            cancelCurrentOperation();
        }
    }

    /**
     * The passcode is read only on the passcode path and the parent activity only on the
     * fingerprint path; results go to authCallback, while transaction text and lock warnings go to
     * the listener.
     */
    public void authenticate(final String aaid, final String userId,
                             final String description,
                             Bundle metadata,
                             final String passcode,
                             final FragmentActivity parent,
                             final IXUAFCallback authCallback) {

        LogUtils.INSTANCE.logVerbose(context, TAG, "authenticate: AAID:"+aaid);
        // Registers before branching so a cancel event can arrive during the request; each outcome
        // on the passcode path, and the unsupported-factor failure, unregisters again.
        eventPublisher.register(this);

        // For example, "D409#0102" goes to the fingerprint branch of authenticateWithAaid,
        // "D409#0602" to its silent branch, and any other AAID is resolved to a factor below.
        boolean matched = aaid.equals("D409#0102") || aaid.equals("D409#0602");
        if (matched) {
            authenticateWithAaid(aaid, userId, description, metadata, parent, authCallback);
        }
        else {
            // Only a PASSCODE factor carries on; every other factor falls to the else branch and
            // fails with NO_SUITABLE_AUTHENTICATOR_CODE.
            Authenticator.Factor factor = UIHelper.getFactor(UIHelper.getAuthenticator(aaid));

            if (factor == Authenticator.Factor.PASSCODE) {

                // The inherited communicationService is handed over before startAuthentication, so
                // the request starts with the service's current one.
                headlessAuthenticator.setCommunicationService(communicationService);

                // Username goes in only when userId is non-null, and description always goes in.
                // Metadata is merged last, so a metadata key "username" or "description" replaces
                // the value set here, because Bundle.putAll overwrites existing keys.
                Bundle bundle = new Bundle();
                if (userId != null) {
                    bundle.putString("username", userId);
                }
                bundle.putString("description", description);
                if (metadata != null) {
                    bundle.putAll(metadata);
                }

                headlessAuthenticator.startAuthentication(bundle, IFidoSdk.AuthenticatorChoiceUI.Paged, new HeadlessAuthenticationEventListener() {

                    @Override
                    public void onReadyToAuthenticate(AuthenticatorChoiceGroup authenticators) {

                        LogUtils.INSTANCE.logVerbose(context, TAG, "onReadyToAuthenticate: ");
                        // The requested AAID must be in the group the headless authenticator
                        // offers; otherwise the request is aborted with
                        // NO_SUITABLE_AUTHENTICATOR_CODE.
                        if (authenticators.containsAaid(aaid)) {

                            // Obtain the passcode controller before starting capture
                            try {
                                // The cast expects this AAID's factory to build a
                                // PasscodeControllerProtocol. Any other type throws
                                // ClassCastException, which the generic catch below reports as
                                // AUTHENTICATOR_ACCESS_DENIED_CODE.
                                passcodeController = (PasscodeControllerProtocol)
                                        authenticators.getAuthenticatorWithAaid(aaid).getControllerFactory().createController(context);
                            } catch (ControllerInitializationException e) {

                                // Cleanup order on failure: cancel the current operation's UI if
                                // there is one, release the semaphore, report, then unregister.
                                // The return keeps the unset controller from being used below.
                                IUafCancellableClientOperation fidoOperation = (IUafCancellableClientOperation)operationListener.getCurrentFidoOperation();
                                if (fidoOperation != null) {
                                    fidoOperation.cancelAuthenticationUI();
                                }

                                semaphoreManager.release();
                                authCallback.onAuthenticationFailed(e.getCode(), e.getMessage());
                                eventPublisher.unregister(AuthenticationService.this);
                                return;
                            }
                            catch (Exception e) {

                                // Any other exception keeps its own message but is reported under
                                // AUTHENTICATOR_ACCESS_DENIED_CODE.
                                IUafCancellableClientOperation fidoOperation = (IUafCancellableClientOperation)operationListener.getCurrentFidoOperation();
                                if (fidoOperation != null) {
                                    fidoOperation.cancelAuthenticationUI();
                                }

                                semaphoreManager.release();
                                authCallback.onAuthenticationFailed(ErrorFactory.AUTHENTICATOR_ACCESS_DENIED_CODE, e.getMessage());
                                eventPublisher.unregister(AuthenticationService.this);
                                return;
                            }

                            // Capture is started before the passcode is submitted; the String is
                            // converted to a char array for the controller.
                            passcodeController.startCapture();
                            passcodeController.authenticatePasscode(passcode.toCharArray(), (CaptureCompleteResult result) -> {

                                // Only a result whose type is "ServerValidationError" is acted on
                                // in this lambda; any other type returns without a callback from
                                // here.
                                if (result.getType().equals("ServerValidationError")) {

                                    semaphoreManager.release();
                                    authCallback.onAuthenticationFailed(result.getError().getCode(), result.getError().getMessage());
                                    eventPublisher.unregister(AuthenticationService.this);
                                }
                            });

                        } else {

                            // The AAID is not in the offered group; the cleanup order matches the
                            // controller failure branches.
                            IUafCancellableClientOperation fidoOperation = (IUafCancellableClientOperation)operationListener.getCurrentFidoOperation();

                            if (fidoOperation != null) {
                                fidoOperation.cancelAuthenticationUI();
                            }

                            semaphoreManager.release();
                            LogUtils.INSTANCE.logError(context, TAG, "onReadyToAuthenticate: " +
                                    ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
                            authCallback.onAuthenticationFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
                            eventPublisher.unregister(AuthenticationService.this);
                        }
                    }

                    @Override
                    public void onAuthenticationComplete() {
                        LogUtils.INSTANCE.logVerbose(context, TAG, "onAuthenticationComplete: ");
                        // Completion reports a null result to the caller and ends the
                        // subscription.
                        authCallback.onAuthenticationComplete(null);
                        eventPublisher.unregister(AuthenticationService.this);
                    }

                    @Override
                    public void onAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                        LogUtils.INSTANCE.logError(context, TAG, "onAuthenticationFailed: " + error);
                        // The error's code and message are passed through unchanged.
                        authCallback.onAuthenticationFailed(error.getCode(), error.getMessage());
                        eventPublisher.unregister(AuthenticationService.this);
                    }

                    @Override
                    public void onAuthDisplayTransaction(Transaction transaction) {
                        LogUtils.INSTANCE.logVerbose(context, TAG, "onAuthDisplayTransaction: " + transaction);
                        // Transaction display does not end the request, so the subscription stays
                        // in place.
                        listener.onDisplayTransaction(transaction);
                    }

                    @Override
                    public void onUserLockWarning() {
                        LogUtils.INSTANCE.logVerbose(context, TAG, "onUserLockWarning: ");
                        // A lock warning is only forwarded, and the request goes on.
                        listener.onUserLockWarning();
                    }

                    @Override
                    public void onSubmitFailedAttemptComplete(com.qualevik.fido.client.sdk.model.Authenticator authenticator, String userId) {
                        // Default handling runs first; the caller then always receives
                        // VERIFICATION_ATTEMPT_FAILED_CODE, whatever authenticator and userId were
                        // passed.
                        super.onSubmitFailedAttemptComplete(authenticator, userId);

                        int errorCode = ErrorFactory.VERIFICATION_ATTEMPT_FAILED_CODE;
                        LogUtils.INSTANCE.logError(context, TAG, "onSubmitFailedAttemptComplete: " + ErrorFactory.getErrorMessage(context, errorCode));
                        authCallback.onAuthenticationFailed(errorCode, ErrorFactory.getErrorMessage(context, errorCode));
                        eventPublisher.unregister(AuthenticationService.this);
                    }

                    @Override
                    public void onSubmitFailedAttemptFailed(int errorCode, String errorMessage) {
                        // Logged before the default handling; the caller receives the original
                        // code and message.
                        LogUtils.INSTANCE.logError(context, TAG, "onSubmitFailedAttemptFailed: " + new com.qualevik.fido.client.sdk.core.Error(errorCode, errorMessage));
                        super.onSubmitFailedAttemptFailed(errorCode, errorMessage);
                        authCallback.onAuthenticationFailed(errorCode, errorMessage);
                        eventPublisher.unregister(AuthenticationService.this);
                    }
                });

            } else {

                // Reached, for example, by any AAID outside the two fixed ones whose factor is not
                // PASSCODE.
                int errorCode = ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE;
                LogUtils.INSTANCE.logError(context, TAG, "authenticateWithAaid: " + ErrorFactory.getErrorMessage(context, errorCode));
                authCallback.onAuthenticationFailed(errorCode, ErrorFactory.getErrorMessage(context, errorCode));
                eventPublisher.unregister(this);
            }
        }
    }

    /**
     * Builds the same request bundle as the passcode path, then starts a capture that fits the
     * AAID once the headless authenticator is ready.
     */
    private void authenticateWithAaid(final String aaid, final String userId,
                                      final String description,
                                      final Bundle metadata,
                                      final FragmentActivity parent,
                                      final IXUAFCallback authCallback) {

        LogUtils.INSTANCE.logVerbose(context, TAG, "authenticateWithAaid: "+aaid);

        Bundle bundle = new Bundle();
        if (userId != null) {
            bundle.putString("username", userId);
        }
        bundle.putString("description", description);

        // As on the passcode path, metadata keys overwrite the username and description set above.
        if (metadata != null) {
            bundle.putAll(metadata);
        }

        // The communication service must be in place before startAuthentication.
        headlessAuthenticator.setCommunicationService(communicationService);
        headlessAuthenticator.startAuthentication(bundle, IFidoSdk.AuthenticatorChoiceUI.Paged, new HeadlessAuthenticationEventListener() {

            @Override
            public void onReadyToAuthenticate(final AuthenticatorChoiceGroup authenticators) {

                LogUtils.INSTANCE.logVerbose(context, TAG, "onReadyToAuthenticate: ");
                if (authenticators.containsAaid(aaid)) {
                    try {
                        // Each of the two fixed AAIDs has its own controller; ControllerAccessor
                        // picks it from the offered group.
                        if (aaid.equals("D409#0102")) {

                            fingerprintController = ControllerAccessor.getFingerprintController(context, authenticators);
                            // Fingerprint capture is attached to the caller's activity, with null
                            // as its second argument.
                            fingerprintController.startCapture(parent, null);

                        }
                        else if (aaid.equals("D409#0602")) {

                            silentController = ControllerAccessor.getSilentController(context, authenticators);
                            // Silent capture is started and completed at once, with no user input.
                            silentController.startCapture();
                            silentController.completeCapture();
                        }

                    } catch (ControllerInitializationException e) {

                        // Controller creation failed; the failure is reported with the exception's
                        // own code and message after the UI is cancelled and the semaphore
                        // released.
                        IUafCancellableClientOperation fidoOperation = (IUafCancellableClientOperation)operationListener.getCurrentFidoOperation();
                        if (fidoOperation != null) {
                            fidoOperation.cancelAuthenticationUI();
                        }

                        semaphoreManager.release();
                        authCallback.onAuthenticationFailed(e.getCode(), e.getMessage());
                    }
                    catch (Exception e) {

                        // Unlike the passcode path, the generic failure reports the factory's
                        // message for AUTHENTICATOR_ACCESS_DENIED_CODE rather than the exception's
                        // message.
                        IUafCancellableClientOperation fidoOperation = (IUafCancellableClientOperation)operationListener.getCurrentFidoOperation();
                        if (fidoOperation != null) {
                            fidoOperation.cancelAuthenticationUI();
                        }

                        semaphoreManager.release();
                        authCallback.onAuthenticationFailed(ErrorFactory.AUTHENTICATOR_ACCESS_DENIED_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.AUTHENTICATOR_ACCESS_DENIED_CODE));
                    }

                } else {

                    // The AAID is not in the offered group; the cleanup matches the failure
                    // branches above.
                    IUafCancellableClientOperation fidoOperation = (IUafCancellableClientOperation)operationListener.getCurrentFidoOperation();
                    if (fidoOperation != null) {
                        fidoOperation.cancelAuthenticationUI();
                    }

                    semaphoreManager.release();
                    authCallback.onAuthenticationFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
                }
            }

            @Override
            public void onAuthDisplayTransaction(Transaction transaction) {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onAuthDisplayTransaction: ");
                // Forwarded to the listener so the host can show the transaction; the request goes
                // on.
                listener.onDisplayTransaction(transaction);
            }

            @Override
            public void onAuthenticationComplete() {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onAuthenticationComplete: ");
                // Success reaches the caller with a null result.
                authCallback.onAuthenticationComplete(null);
            }

            @Override
            public void onAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                LogUtils.INSTANCE.logError(context, TAG, "onAuthenticationFailed: " + error.getMessage());
                // The error's code and message are passed to the caller unchanged.
                authCallback.onAuthenticationFailed(error.getCode(), error.getMessage());
            }

            @Override
            public void onUserLockWarning() {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onUserLockWarning: ");
                // A lock warning is forwarded to the listener without ending the request.
                listener.onUserLockWarning();
            }

            @Override
            public void onSubmitFailedAttemptComplete(com.qualevik.fido.client.sdk.model.Authenticator authenticator, String userId) {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onSubmitFailedAttemptComplete: ");
                // Default handling runs first; the caller then receives
                // VERIFICATION_ATTEMPT_FAILED_CODE with its localized message.
                super.onSubmitFailedAttemptComplete(authenticator, userId);
                authCallback.onAuthenticationFailed(ErrorFactory.VERIFICATION_ATTEMPT_FAILED_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.VERIFICATION_ATTEMPT_FAILED_CODE));
            }

            @Override
            public void onSubmitFailedAttemptFailed(int errorCode, String errorMessage) {
                // Default handling runs first; the caller then receives the original error code
                // and message.
                super.onSubmitFailedAttemptFailed(errorCode, errorMessage);
                LogUtils.INSTANCE.logError(context, TAG, "onSubmitFailedAttemptFailed: " + errorMessage);
                authCallback.onAuthenticationFailed(errorCode, errorMessage);
            }
        });
    }
}
