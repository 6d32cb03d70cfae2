/*
 * Registers a user with one authenticator picked by AAID, using a headless registration flow that
 * drives the authenticator's capture controller directly. register subscribes the service to the
 * publisher so a "cancelCurrentOperation" event can cancel it, and each completion or failure path
 * shown unregisters it again. Two AAIDs go through registerWithAaid, which starts fingerprint or
 * silent capture. Any other AAID is accepted only when its factor is passcode, and then the
 * supplied passcode is registered through a passcode controller. In both flows
 * HeadlessRegistrationHelper runs the exchange and calls onReadyToAuthenticate with the offered
 * authenticators; results go to the IXUAFCallback and user lock warnings go to the IXUAFListener.
 */
package com.qualevik.fido.client.sdk.services.register;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.qualevik.fido.client.sdk.AuthenticatorChoiceGroup;
import com.qualevik.fido.client.sdk.ControllerAccessor;
import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.IXUAFCallback;
import com.qualevik.fido.client.sdk.IXUAFListener;
import com.qualevik.fido.client.sdk.IXUAFRegisterHeadlessEventListener;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.events.EventManager;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.fido.client.sdk.ui.UIHelper;
import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.FingerprintCaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.PasscodeControllerProtocol;
import com.qualevik.sdk.authenticator.exception.ControllerInitializationException;
import com.qualevik.sdk.crypto.log.LogUtils;

import java.util.Arrays;

public class RegisterService extends BaseService implements EventManager.Subscriber {

    private static final String TAG = "a";

    private final Context context;
    private final IXUAFListener listener;
    /**
     * Same Fido object as publisher and semaphoreManager. It clears the current operation before a
     * registration and supplies it back so failure paths can cancel its UI.
     */
    private final IAuthenticationOperationListener authenticationOperationListener;
    private final HeadlessRegistrationHelper headlessRegistration;
    private final EventManager.Publisher publisher;
    private final ISemaphoreManager semaphoreManager;

    /**
     * Set inside the headless callbacks; each registration overwrites the previous controller of
     * its kind.
     */
    private CaptureControllerProtocol silentController;
    private FingerprintCaptureControllerProtocol fingerprintController;
    private PasscodeControllerProtocol passcodeController;

    public RegisterService(Context context, Fido fido, IXUAFListener listener) {
        this.context = context;
        this.authenticationOperationListener = fido;
        this.listener = listener;
        // The helper gets the inherited communication service at the start of each registration,
        // not here.
        headlessRegistration = new HeadlessRegistrationHelper(context, fido);
        publisher = fido;
        semaphoreManager = fido;
    }

    @Override
    public void onEvent(String type) {
        if (type.equals("cancelCurrentOperation")) {
            cancelCurrentOperation();
        }
    }

    public void register(String aaid, final String username, final String passcode, final FragmentActivity fragmentActivity, final IXUAFCallback callback) {
        LogUtils.INSTANCE.logVerbose(context, TAG, "register: ");
        // Subscribing first lets a cancel event reach this service for the whole flow.
        publisher.register(this);

        // Fingerprint and silent authenticators are registered directly by AAID
        if (aaid.equals("D409#0102") || aaid.equals("D409#0602")) {
            registerWithAaid(aaid, username, fragmentActivity, callback);
            return;
        }

        // Other AAIDs are resolved to an authenticator and its factor through UIHelper. Only
        // PASSCODE proceeds; any other factor fails at once with NO_SUITABLE_AUTHENTICATOR_CODE.
        final Authenticator.Factor factor = UIHelper.getFactor(UIHelper.getAuthenticator(aaid));
        if (factor == Authenticator.Factor.PASSCODE) {
            // Cleared before registration starts. The failure paths read it back through
            // getCurrentFidoOperation and cancel its UI only when it is non-null.
            authenticationOperationListener.setAuthenticationOperation(null);
            headlessRegistration.setCommunicationService(communicationService);
            // Requests paged authenticator choice with a null second argument; all outcomes arrive
            // through the listener below.
            headlessRegistration.registerWithUsername(username, null, IFidoSdk.AuthenticatorChoiceUI.Paged, new IXUAFRegisterHeadlessEventListener() {
                @Override
                public void onReadyToAuthenticate(AuthenticatorChoiceGroup authenticatorChoiceGroup) {
                    LogUtils.INSTANCE.logVerbose(context, TAG, "onReadyToAuthenticate: ");

                    // The requested AAID must be among the authenticators offered. Otherwise the
                    // UI is cancelled, the semaphore released and NO_SUITABLE_AUTHENTICATOR_CODE
                    // reported.
                    if (authenticatorChoiceGroup.containsAaid(aaid)) {

                        try {
                            // The factory's controller is cast to PasscodeControllerProtocol. A
                            // ClassCastException, like any other exception besides initialization
                            // failure, falls to the second catch and is reported as
                            // AUTHENTICATOR_ACCESS_DENIED_CODE.
                            passcodeController = (PasscodeControllerProtocol) authenticatorChoiceGroup.getAuthenticatorWithAaid(aaid).getControllerFactory().createController(context);
                        } catch (ControllerInitializationException exception) {
                            IUafCancellableClientOperation operation = (IUafCancellableClientOperation) authenticationOperationListener.getCurrentFidoOperation();
                            if (operation != null) {
                                operation.cancelAuthenticationUI();
                            }
                            semaphoreManager.release();

                            callback.onAuthenticationFailed(exception.getCode(), exception.getMessage());
                            publisher.unregister(RegisterService.this);
                            // Returning here keeps capture from starting on a controller that
                            // failed to initialise.
                            return;
                        } catch (Exception exception) {
                            IUafCancellableClientOperation operation = (IUafCancellableClientOperation) authenticationOperationListener.getCurrentFidoOperation();
                            if (operation != null) {
                                operation.cancelAuthenticationUI();
                            }
                            semaphoreManager.release();

                            callback.onAuthenticationFailed(ErrorFactory.AUTHENTICATOR_ACCESS_DENIED_CODE, exception.getMessage());
                            publisher.unregister(RegisterService.this);
                            return;
                        }
                        // Capture is started before the passcode is submitted. A null passcode
                        // would throw at toCharArray, outside the try blocks.
                        passcodeController.startCapture();
                        passcodeController.registerPasscode(passcode.toCharArray(), null);
                    } else {
                        IUafCancellableClientOperation operation = (IUafCancellableClientOperation) authenticationOperationListener.getCurrentFidoOperation();
                        if (operation != null) {
                            operation.cancelAuthenticationUI();
                        }
                        semaphoreManager.release();

                        callback.onAuthenticationFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
                        publisher.unregister(RegisterService.this);
                    }
                }

                @Override
                public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] expiryWarnings) {
                    // Expiry warnings are only logged, not forwarded to the callback or listener.
                    LogUtils.INSTANCE.logWarn(context, TAG, "onExpiryWarning: " + Arrays.toString(expiryWarnings));
                }

                @Override
                public void onUserLockWarning() {
                    LogUtils.INSTANCE.logWarn(context, TAG, "onUserLockWarning: ");
                    // Forwarded to the service-wide listener given to the constructor, not to the
                    // per-call callback.
                    listener.onUserLockWarning();
                }

                @Override
                public void onRegistrationComplete() {
                    LogUtils.INSTANCE.logVerbose(context, TAG,"onRegistrationComplete: ");
                    // Success carries no payload; null is passed to the callback.
                    callback.onAuthenticationComplete(null);
                    publisher.unregister(RegisterService.this);
                }

                @Override
                public void onRegistrationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                    LogUtils.INSTANCE.logError(context, TAG, "onRegistrationFailed: " + error);
                    callback.onAuthenticationFailed(error.getCode(), error.getMessage());
                    publisher.unregister(RegisterService.this);
                }
            });
        } else {
            // Unsupported factors fail synchronously, before any headless exchange, and drop the
            // subscription made at the start.
            LogUtils.INSTANCE.logError(context, TAG, "register: " + ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
            callback.onAuthenticationFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
            publisher.unregister(this);
        }
    }

    /**
     * Same headless flow as the passcode path, but the controller comes from ControllerAccessor
     * according to the AAID instead of from the authenticator's own controller factory.
     */
    private void registerWithAaid(final String aaid, final String username, final FragmentActivity activity, final IXUAFCallback callback) {
        LogUtils.INSTANCE.logVerbose(context, TAG, "registerWithAaid: " + aaid);
        authenticationOperationListener.setAuthenticationOperation(null);
        headlessRegistration.setCommunicationService(communicationService);
        headlessRegistration.registerWithUsername(username, null, IFidoSdk.AuthenticatorChoiceUI.Paged, new IXUAFRegisterHeadlessEventListener() {
            @Override
            public void onReadyToAuthenticate(AuthenticatorChoiceGroup authenticatorChoiceGroup) {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onReadyToAuthenticate: ");
                if (authenticatorChoiceGroup.containsAaid(aaid)) {
                    try {
                        // Only these two AAIDs reach this method, so one branch always runs. The
                        // first starts fingerprint capture bound to the activity; the second runs
                        // silent capture's start and complete back to back with no user input.
                        if (aaid.equals("D409#0102")) {
                            fingerprintController = ControllerAccessor.getFingerprintController(context, authenticatorChoiceGroup);
                            fingerprintController.startCapture(activity, null);
                        } else if (aaid.equals("D409#0602")) {
                            silentController = ControllerAccessor.getSilentController(context, authenticatorChoiceGroup);
                            silentController.startCapture();
                            silentController.completeCapture();
                        }
                    } catch (ControllerInitializationException exception) {
                        IUafCancellableClientOperation operation = (IUafCancellableClientOperation) authenticationOperationListener.getCurrentFidoOperation();
                        if (operation != null) {
                            operation.cancelAuthenticationUI();
                        }
                        semaphoreManager.release();

                        callback.onAuthenticationFailed(exception.getCode(), exception.getMessage());
                        publisher.unregister(RegisterService.this);
                    } catch (Exception exception) {
                        IUafCancellableClientOperation operation = (IUafCancellableClientOperation) authenticationOperationListener.getCurrentFidoOperation();
                        if (operation != null) {
                            operation.cancelAuthenticationUI();
                        }
                        semaphoreManager.release();

                        callback.onAuthenticationFailed(ErrorFactory.AUTHENTICATOR_ACCESS_DENIED_CODE, exception.getMessage());
                        publisher.unregister(RegisterService.this);
                    }
                } else {
                    // The offered authenticators lack the requested AAID, so the UI is cancelled,
                    // the semaphore released and NO_SUITABLE_AUTHENTICATOR_CODE reported.
                    IUafCancellableClientOperation operation = (IUafCancellableClientOperation) authenticationOperationListener.getCurrentFidoOperation();
                    if (operation != null) {
                        operation.cancelAuthenticationUI();
                    }
                    semaphoreManager.release();

                    callback.onAuthenticationFailed(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, ErrorFactory.getErrorMessage(context, ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE));
                    publisher.unregister(RegisterService.this);
                }
            }

            @Override
            public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] expiryWarnings) {
            }

            @Override
            public void onUserLockWarning() {
                LogUtils.INSTANCE.logWarn(context, TAG, "onUserLockWarning:");
                listener.onUserLockWarning();
            }

            // Completion arrives after capture finishes; the callback gets null and the cancel
            // subscription is removed.
            @Override
            public void onRegistrationComplete() {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onRegistrationComplete: ");
                callback.onAuthenticationComplete(null);
                publisher.unregister(RegisterService.this);
            }

            @Override
            public void onRegistrationFailed(com.qualevik.fido.client.sdk.core.Error error) {
                LogUtils.INSTANCE.logError(context, TAG, "onRegistrationFailed: " + error);
                callback.onAuthenticationFailed(error.getCode(), error.getMessage());
                publisher.unregister(RegisterService.this);
            }
        });
    }
}
