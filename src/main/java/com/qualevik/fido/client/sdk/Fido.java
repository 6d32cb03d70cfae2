package com.qualevik.fido.client.sdk;

import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.events.EventManager;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.services.BaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * What the services share: the one lock that lets a single operation run at a time, the operation
 * in progress, the pending choice of authenticators and the services subscribed to events. The
 * app creates it with its link to the FIDO server and builds the services on it.
 */
public class Fido implements BaseService.ISemaphoreManager, BaseService.IAuthenticationOperationListener,
        BaseService.IChooseAuthenticatorCallbackListener, EventManager.Publisher {

    private final Semaphore semaphore = new Semaphore(1);
    private final List<EventManager.Subscriber> subscribers = new ArrayList<>();
    private Object authenticationOperation;
    private IChooseAuthenticatorCallback chooseAuthenticatorCallback;

    public Fido(IXUAFCommService communicationService) {
        BaseService.setDefaultCommunicationService(communicationService);
    }

    @Override
    public void acquire() {
        semaphore.acquireUninterruptibly();
    }

    @Override
    public void release() {
        if (semaphore.availablePermits() == 0) {
            semaphore.release();
        }
    }

    @Override
    public void setAuthenticationOperation(Object operation) {
        authenticationOperation = operation;
    }

    @Override
    public Object getCurrentFidoOperation() {
        return authenticationOperation;
    }

    /** Cancels the operation in progress; false when there is none. */
    @Override
    public boolean cancelAuthenticationOperation() {
        Object operation = authenticationOperation;
        if (operation instanceof IUafCancellableClientOperation) {
            ((IUafCancellableClientOperation) operation).cancelAuthenticationUI();
            return true;
        }
        return false;
    }

    @Override
    public void setChooseAuthenticatorCallback(IChooseAuthenticatorCallback callback) {
        chooseAuthenticatorCallback = callback;
    }

    /** Answers the pending choice; null leaves the choice to the operation (the policy's first group). */
    @Override
    public void submitUserSelectedAuth(Authenticator[] authenticators) {
        IChooseAuthenticatorCallback callback = chooseAuthenticatorCallback;
        chooseAuthenticatorCallback = null;
        if (callback != null) {
            callback.onChooseAuthenticatorComplete(authenticators);
        }
    }

    @Override
    public synchronized void register(EventManager.Subscriber subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    @Override
    public synchronized void unregister(EventManager.Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public void publish(String type) {
        List<EventManager.Subscriber> current;
        synchronized (this) {
            current = new ArrayList<>(subscribers);
        }
        for (EventManager.Subscriber subscriber : current) {
            subscriber.onEvent(type);
        }
    }
}
