/*
 * Sends a UAF result through a NotificationSender and turns the sender's callbacks into
 * registration or authentication events for the caller's listener. Four of the five entry points
 * release the shared semaphore when the sender reports completion and clear the in-progress flag,
 * but none of them acquires it. The authentication paths check the inherited cancellationRequested
 * flag: once it is set, warnings, OTPs and the final result are not passed on, and completion only
 * resets the flag. notifyWithoutCallbacks only logs.
 */
package com.qualevik.fido.client.sdk.services.notify;

import android.content.Context;

import com.qualevik.fido.client.sdk.BaseAuthenticatorEventListener;
import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.RegistrationEventListener;
import com.qualevik.fido.client.sdk.ServerCommResult;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.NotifyResultCallback;
import com.qualevik.fido.client.sdk.notify.NotificationSender;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.sdk.crypto.log.LogUtils;

import java.util.Arrays;

public class NotifyService extends BaseService {

    private static final String TAG = "a";

    private final Context context;
    private final NotificationSender notificationSender;
    private final IAuthenticationOperationListener authenticationOperationListener;
    private final ISemaphoreManager semaphoreManager;

    public NotifyService(final Context context, final Fido fido) {
        this.context = context;
        this.notificationSender = new NotificationSender();
        // One Fido object plays two roles: it holds the current authentication operation, which is
        // cleared on the registration-error path, and it is the semaphore that completion
        // releases.
        this.authenticationOperationListener = fido;
        this.semaphoreManager = fido;
    }

    /**
     * Sends the given message under the fixed code 1500 instead of a server result. The listener
     * always receives errorToReturn, whatever error the sender reports.
     */
    public void notifyRegistrationError(final String message, final RegistrationEventListener registrationEventListener, final Error errorToReturn) {
        LogUtils.INSTANCE.logDebug(context, TAG, "notifyRegistrationError: " + errorToReturn);
        notificationSender.notifyUafResult(context, message, (short) 1500, new NotifyResultCallback() {
            @Override
            public void onExpiryWarning(final INotifyUafResultCallback.ExpiryWarning[] warnings) {
                LogUtils.INSTANCE.logWarn(context,TAG, "onExpiryWarning: " + Arrays.toString(warnings));
                if (registrationEventListener != null) {
                    registrationEventListener.onExpiryWarning(warnings);
                } else {
                    LogUtils.INSTANCE.logVerbose(context, TAG, "onExpiryWarning: registerEventListener is null");
                }
            }

            @Override
            public void onNotifyUafResultComplete(final Error error) {
                LogUtils.INSTANCE.logVerbose(context,TAG, "onNotifyUafResultComplete: " + error);
                // Resets the cancel flag and clears the authentication operation before releasing.
                // This is the only registration path that touches either of them.
                cancellationRequested = false;
                authenticationOperationListener.setAuthenticationOperation(null);
                setProcessInProgress(false);
                semaphoreManager.release();
                if (registrationEventListener != null) {
                    registrationEventListener.onRegistrationFailed(errorToReturn);
                } else {
                    LogUtils.INSTANCE.logVerbose(context,TAG, "processCancelAtRegistration: registerEventListener is null");
                }
            }
        });
    }

    /**
     * Forwards the server's response and response code unchanged. The final outcome depends on
     * both the sender's error and that code.
     */
    public void notifyRegistrationResult(final ServerCommResult result, final RegistrationEventListener registrationEventListener) {
        notificationSender.notifyUafResult(context, result.getResponse(), result.getResponseCode(), new NotifyResultCallback() {
            @Override
            public void onExpiryWarning(final INotifyUafResultCallback.ExpiryWarning[] warnings) {
                LogUtils.INSTANCE.logWarn(context,TAG, "onExpiryWarning: " + Arrays.toString(warnings));
                if (registrationEventListener != null) {
                    registrationEventListener.onExpiryWarning(warnings);
                } else {
                    LogUtils.INSTANCE.logVerbose(context,TAG, "onExpiryWarning: registerEventListener is null");
                }
            }

            @Override
            public void onNotifyUafResultComplete(final Error error) {
                // Released on every outcome, and cancellationRequested is not consulted, so a
                // registration result is always reported.
                setProcessInProgress(false);
                semaphoreManager.release();
                // For example, a null error with code 1200 calls onRegistrationComplete. A null
                // error with code 1500 reports a new Error(1500, responseMessage). A non-null
                // error is passed through as it is.
                if (error == null) {
                    if (result.getResponseCode() == 1200) {
                        if (registrationEventListener != null) {
                            registrationEventListener.onRegistrationComplete();
                        } else {
                            LogUtils.INSTANCE.logVerbose(context,TAG, "onNotifyUafResultComplete: registerEventListener is null");
                        }
                    } else {
                        if (registrationEventListener != null) {
                            registrationEventListener.onRegistrationFailed(new Error(result.getResponseCode(), result.getResponseMessage()));
                        } else {
                            LogUtils.INSTANCE.logVerbose(context,TAG, "onNotifyUafResultComplete: registerEventListener is null");
                        }
                    }
                } else if (registrationEventListener != null) {
                    registrationEventListener.onRegistrationFailed(error);
                } else {
                    LogUtils.INSTANCE.logVerbose(context,TAG, "onNotifyUafResultComplete: registerEventListener is null");
                }
            }
        });
    }

    /**
     * Same sender call as notifyRegistrationResult, but every listener call is guarded by the
     * cancel flag. The OTP callback is passed on as well.
     */
    public void notifyAuthenticationResult(final ServerCommResult result, final BaseAuthenticatorEventListener authenticationListener) {
        notificationSender.notifyUafResult(context, result.getResponse(), result.getResponseCode(), new NotifyResultCallback() {
            @Override
            public void onConfirmationOTP(final String message) {
                LogUtils.INSTANCE.logVerbose(context,TAG, "onConfirmationOTP: ");
                // An OTP clears the in-progress flag but does not release the semaphore; only
                // onNotifyUafResultComplete does that.
                if (!cancellationRequested) {
                    setProcessInProgress(false);
                    if (authenticationListener != null) {
                        authenticationListener.onAuthConfirmationOTP(message);
                    } else {
                        LogUtils.INSTANCE.logVerbose(context,TAG, "onConfirmationOTP: authenticateEventListener is null");
                    }
                }
            }

            @Override
            public void onExpiryWarning(final INotifyUafResultCallback.ExpiryWarning[] warnings) {
                LogUtils.INSTANCE.logWarn(context,TAG, "onExpiryWarning: " + Arrays.toString(warnings));
                if (!cancellationRequested) {
                    if (authenticationListener != null) {
                        authenticationListener.onAuthExpiryWarning(warnings);
                    } else {
                        LogUtils.INSTANCE.logVerbose(context,TAG, "onExpiryWarning: authenticateEventListener is null");
                    }
                }
            }

            @Override
            public void onNotifyUafResultComplete(final Error error) {
                LogUtils.INSTANCE.logVerbose(context,TAG,"onNotifyUafResultComplete: Error: " + error);
                // Released before the cancel check, so a cancelled authentication still frees the
                // lock.
                semaphoreManager.release();
                if (cancellationRequested) {
                    // On cancellation the flag is only reset: the listener gets no final result,
                    // and the in-progress flag is not cleared in this branch.
                    cancellationRequested = false;
                } else {
                    setProcessInProgress(false);
                    if (error == null) {
                        // Only code 1200 with no sender error counts as completion. Any other code
                        // becomes an Error built from the response code and message, and a sender
                        // error takes priority over both.
                        if (result.getResponseCode() == 1200) {
                            if (authenticationListener != null) {
                                LogUtils.INSTANCE.logVerbose(context,TAG,"onNotifyUafResultComplete: Completed");
                                authenticationListener.onAuthenticationComplete();
                            } else {
                                LogUtils.INSTANCE.logVerbose(context,TAG,"onNotifyUafResultComplete: authenticateEventListener is null");
                            }
                        } else {
                            if (authenticationListener != null) {
                                LogUtils.INSTANCE.logError(context,TAG,"onNotifyUafResultComplete: Failed :" + result.getResponseMessage());
                                authenticationListener.onAuthenticationFailed(new Error(result.getResponseCode(), result.getResponseMessage()));
                            } else {
                                LogUtils.INSTANCE.logVerbose(context,TAG,"onNotifyUafResultComplete: authenticateEventListener is null");
                            }
                        }
                    } else if (authenticationListener != null) {
                        LogUtils.INSTANCE.logVerbose(context,TAG,"onNotifyUafResultComplete: " + error);
                        authenticationListener.onAuthenticationFailed(error);
                    } else {
                        LogUtils.INSTANCE.logVerbose(context,TAG,"onNotifyUafResultComplete: authenticateEventListener is null");
                    }
                }
            }
        });
    }

    /**
     * Sends the message under the fixed code 1500. The result is used only at completion, to build
     * the error given to the listener.
     */
    public void notifyAuthenticationError(final String message, final BaseAuthenticatorEventListener authenticationEventListener, final ServerCommResult result) {
        LogUtils.INSTANCE.logVerbose(context,TAG, "notifyAuthenticationError: ");
        notificationSender.notifyUafResult(context, message, (short) 1500, new NotifyResultCallback() {
            @Override
            public void onConfirmationOTP(final String confirmationOTP) {
                LogUtils.INSTANCE.logVerbose(context,TAG, "onConfirmationOTP: " + confirmationOTP);
                if (!cancellationRequested) {
                    setProcessInProgress(false);
                    if (authenticationEventListener != null) {
                        authenticationEventListener.onAuthConfirmationOTP(confirmationOTP);
                    } else {
                        LogUtils.INSTANCE.logVerbose(context,TAG, "onConfirmationOTP: authenticateEventListener is null");
                    }
                }
            }

            @Override
            public void onExpiryWarning(final INotifyUafResultCallback.ExpiryWarning[] warnings) {
                LogUtils.INSTANCE.logWarn(context,TAG, "onExpiryWarning: " + Arrays.toString(warnings));
                if (!cancellationRequested) {
                    if (authenticationEventListener != null) {
                        authenticationEventListener.onAuthExpiryWarning(warnings);
                    } else {
                        LogUtils.INSTANCE.logVerbose(context,TAG, "onExpiryWarning: authenticateEventListener is null");
                    }
                }
            }

            @Override
            public void onNotifyUafResultComplete(final Error error) {
                LogUtils.INSTANCE.logVerbose(context,TAG,"onNotifyUafResultComplete: Error:" + error);
                semaphoreManager.release();
                if (cancellationRequested) {
                    LogUtils.INSTANCE.logVerbose(context,TAG,"authenticateTransaction onNotifyUafResultComplete error processCancelAtAuthentication");
                    cancellationRequested = false;
                } else {
                    setProcessInProgress(false);
                    if (authenticationEventListener != null) {
                        // The sender's error is only logged. The listener receives an Error built
                        // from result.getErrorInfo(), so result must carry error info whenever
                        // this path is reached uncancelled.
                        authenticationEventListener.onAuthenticationFailed(new Error(result.getErrorInfo().getCode(), result.getErrorInfo().getMessage()));
                    } else {
                        LogUtils.INSTANCE.logVerbose(context,TAG, "onNotifyUafResultComplete: authenticateEventListener is null");
                    }
                }
            }
        });
    }

    /**
     * Fire-and-forget: warnings and completion are only logged. The semaphore, the in-progress
     * flag and the cancel flag are left untouched.
     */
    public void notifyWithoutCallbacks(final ServerCommResult result) {
        LogUtils.INSTANCE.logVerbose(context,TAG, "notifyWithoutCallbacks: ");
        notificationSender.notifyUafResult(context, result.getResponse(), result.getResponseCode(), new NotifyResultCallback() {
            @Override
            public void onExpiryWarning(final INotifyUafResultCallback.ExpiryWarning[] expiryWarnings) {
                LogUtils.INSTANCE.logWarn(context,TAG, "onExpiryWarning: "+ Arrays.toString(expiryWarnings));
            }

            @Override
            public void onNotifyUafResultComplete(final Error error) {
                LogUtils.INSTANCE.logVerbose(context,TAG, "submitFailedAttemptData onNotifyUafResultComplete");
            }
        });
    }
}
