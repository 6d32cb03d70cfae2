/*
 * Starts SDK initialisation while holding the semaphore provided by a Fido object, and relays the
 * processor's results to the caller's listener. initialise acquires the semaphore, stores the
 * listener and hands the parameters and capture fragment factory to an InitializationProcessor
 * along with initialiseCallback. That callback releases the semaphore on completion or failure and
 * forwards warnings without releasing it. No process-in-progress flag is set or cleared here.
 */
package com.qualevik.fido.client.sdk.services.init;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.IXUAFInitialiseListener;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.init.InitializationProcessor;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.crypto.log.LogUtils;

import java.util.List;

public class InitService extends BaseService {

    private static final String TAG = "a";

    /**
     * Each initialise call replaces this field, and the callback reads it when it fires, so
     * results go to the most recently stored listener. A null listener is only logged.
     */
    private IXUAFInitialiseListener initialiseEventListener;
    private final Context context;
    private final ISemaphoreManager semaphoreManager;
    private final InitializationProcessor initializationProcessor;

    /**
     * The Fido object serves as the semaphore manager, so this service locks through whatever Fido
     * passed in. NotifyService takes a Fido in the same role.
     */
    public InitService(final Context context, final Fido fido) {
        this.context = context;
        this.semaphoreManager = fido;
        this.initializationProcessor = new InitializationProcessor();
    }

    public void initialise(final Bundle parameters, final CaptureFragmentFactory captureFragmentFactory, final IXUAFInitialiseListener listener) {
        LogUtils.INSTANCE.logDebug(context,"************************");
        LogUtils.INSTANCE.logDebug(context,"SDK UAF INITIALISE START");
        LogUtils.INSTANCE.logDebug(context,"************************");

        // The lock is taken before the listener is stored and handed to the processor. Only
        // onUafInitialiseComplete or onUafInitialiseFailed gives it back.
        this.semaphoreManager.acquire();
        this.initialiseEventListener = listener;
        // The processor receives the public initialiseCallback field itself, so the three methods
        // below are the only way its results reach the stored listener.
        initializationProcessor.initialise(context, parameters, captureFragmentFactory, initialiseCallback);
    }

    /**
     * Both terminal methods release the lock before the listener runs, so a listener that starts
     * another operation or throws does not leave it held.
     */
    public IUafInitialiseCallback initialiseCallback = new IUafInitialiseCallback() {
        @Override
        public void onUafInitialiseComplete() {
            LogUtils.INSTANCE.logDebug(context, "***************************");
            LogUtils.INSTANCE.logDebug(context, "SDK UAF INITIALISE COMPLETE");
            LogUtils.INSTANCE.logDebug(context, "***************************");
            semaphoreManager.release();
            if (initialiseEventListener != null) {
                initialiseEventListener.onInitialiseComplete();
            } else {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onUafInitialiseComplete: initializeEventListener is null");
            }
        }

        @Override
        public void onUafInitialiseFailed(int errorCode, String message) {
            LogUtils.INSTANCE.logError(context, "************************");
            LogUtils.INSTANCE.logError(context, "SDK UAF INITIALISE FAILED: " + message);
            LogUtils.INSTANCE.logError(context, "************************");
            // The error code and message are logged here and then passed unchanged to the
            // listener.
            LogUtils.INSTANCE.logError(context, TAG, "onUafInitialiseFailed: " + errorCode + " Message: " + message);
            semaphoreManager.release();
            if (initialiseEventListener != null) {
                initialiseEventListener.onInitialiseFailed(errorCode, message);
            } else {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onUafInitialiseFailed: initializeEventListener is null");
            }
        }

        // Warnings leave the semaphore held and do not end the operation; only the complete and
        // failed methods release it. The warnings list is passed on as received.
        @Override
        public void onUafInitializeWarnings(final List<Error> warnings) {
            LogUtils.INSTANCE.logDebug(context,"***************************");
            LogUtils.INSTANCE.logDebug(context,"SDK UAF INITIALIZE WARNINGS");
            LogUtils.INSTANCE.logDebug(context,"***************************");
            if (initialiseEventListener != null) {
                initialiseEventListener.onInitialiseWarnings(warnings);
            } else {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onUafInitializeWarnings: initializeEventListener is null");
            }
        }
    };
}
