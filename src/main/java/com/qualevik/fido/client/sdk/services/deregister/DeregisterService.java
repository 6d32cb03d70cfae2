/*
 * Runs a deregistration while holding a shared semaphore. It can ask the server for a
 * deregistration request and pass a successful reply to a DeregistrationProcessor, or pass a
 * response the caller already has straight to it. Both entry points acquire the semaphore, store
 * the caller's listener and mark a process in progress. The shared callback, or the server-failure
 * branch, later releases the semaphore, clears the flag and reports to the stored listener.
 */
package com.qualevik.fido.client.sdk.services.deregister;

import android.content.Context;

import com.qualevik.fido.client.sdk.IXUAFDeregisterEventListener;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.dereg.DeregistrationProcessor;
import com.qualevik.fido.client.sdk.services.BaseService;
import com.qualevik.sdk.crypto.log.LogUtils;

public class DeregisterService extends BaseService {

    private static final String TAG = "a";

    /**
     * Each call replaces this field, and the callback reads it only when it fires, so the outcome
     * goes to the listener stored last. A null listener is allowed and is only logged.
     */
    private IXUAFDeregisterEventListener deregisterEventListener;
    private final Context context;
    private final ISemaphoreManager semaphoreManager;
    private final DeregistrationProcessor deregistrationProcessor;

    public DeregisterService(final Context context, final ISemaphoreManager semaphoreManager) {
        this.context = context;
        this.semaphoreManager = semaphoreManager;
        this.deregistrationProcessor = new DeregistrationProcessor();
    }

    public void deregister(final String settings, final IXUAFDeregisterEventListener listener) {
        LogUtils.INSTANCE.logVerbose(context, TAG, "deregister: " + settings);
        // The listener field is written only after acquire returns. Every path from here, server
        // failure or either callback method, ends in a matching release.
        this.semaphoreManager.acquire();
        this.deregisterEventListener = listener;
        setProcessInProgress(true);
        communicationService.serviceRequestDeregistration(settings, result -> {
            if (result.isSuccessful()) {
                // A successful server reply is not reported here. The processor's outcome arrives
                // through deregistrationCallback, which does the release, clears the flag and
                // calls the listener.
                deregistrationProcessor.processDeregistration(context, result.getResponse(), deregistrationCallback);
            } else {
                // A server failure ends the operation in this branch, so the lock and the
                // in-progress flag are cleared before the listener is told.
                semaphoreManager.release();
                setProcessInProgress(false);
                if (deregisterEventListener != null) {
                    LogUtils.INSTANCE.logError(context, TAG, "deregister: server error: " + result.getErrorInfo());
                    deregisterEventListener.onDeregistrationFailed(result.getErrorInfo().getCode(), result.getErrorInfo().getMessage());
                } else {
                    LogUtils.INSTANCE.logVerbose(context, TAG, "deregister: deregisterEventListener is null");
                }
            }
        });
    }

    /**
     * Works like deregister but skips the server round trip, so there is no server-failure branch.
     * The release happens only through deregistrationCallback.
     */
    public void deregisterWithResponse(final String response, final IXUAFDeregisterEventListener listener) {
        this.semaphoreManager.acquire();
        this.deregisterEventListener = listener;
        setProcessInProgress(true);
        this.deregistrationProcessor.processDeregistration(context, response, deregistrationCallback);
    }

    /**
     * One instance is shared by both entry points. Completion and failure both release the
     * semaphore and clear the flag before the listener check, so a missing listener never leaves
     * the lock held.
     */
    private final IUafDeregistrationCallback deregistrationCallback = new IUafDeregistrationCallback() {
        @Override
        public void onUafDeregistrationComplete() {
            semaphoreManager.release();
            setProcessInProgress(false);
            if (deregisterEventListener != null) {
                deregisterEventListener.onDeregistrationComplete();
            } else {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onUafDeregistrationComplete: deregisterEventListener is null");
            }
        }

        @Override
        public void onUafDeregistrationFailed(int errorCode, String message) {
            LogUtils.INSTANCE.logVerbose(context, TAG, "onUafDeregistrationFailed: " + new Error(errorCode, message));
            semaphoreManager.release();
            setProcessInProgress(false);
            if (deregisterEventListener != null) {
                deregisterEventListener.onDeregistrationFailed(errorCode, message);
            } else {
                LogUtils.INSTANCE.logVerbose(context, TAG, "onUafDeregistrationFailed: deregisterEventListener is null");
            }
        }
    };
}
