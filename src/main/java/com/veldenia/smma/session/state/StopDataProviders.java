/*
 * Stopping happens in two phases. entered() marks every provider pending and asks each one to
 * stop. The release and error callbacks then remove providers from the pending set. Whichever
 * phase finds the set empty exits with the reason carried over from earlier states, so an empty
 * provider list exits at once.
 */
package com.veldenia.smma.session.state;

import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.dataprovider.RecognizerDataProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stops every data provider, whatever the earlier states ended with, and exits with their reason
 * once all are released.
 */
public class StopDataProviders<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T, P, C> {
    /**
     * Holds the providers still awaited. Because it is a set, a provider listed twice is awaited
     * once. Every read and write is synchronized on the set itself.
     */
    protected final Set<RecognizerDataProvider> _pending = new HashSet<>();

    public StopDataProviders(C session, List<RecognizerDataProvider> dataProviders) {
        super(session, dataProviders);
    }

    @Override
    protected void entered() {
        // All providers are marked pending before any stop() call, so a provider that releases
        // inside its own stop() is removed rather than left waiting.
        synchronized (_pending) {
            _pending.addAll(_dataProviders);
        }
        for (RecognizerDataProvider provider : _dataProviders) {
            // The session is added as listener before stop(), so callbacks raised during stop()
            // already have it registered.
            provider.addListener(_recognitionSession);
            provider.stop();
        }
        // This covers an empty list and providers that all released synchronously inside stop().
        if (isAllReleased()) {
            exit(_lastExitReason);
        }
    }

    protected boolean isAllReleased() {
        synchronized (_pending) {
            return _pending.isEmpty();
        }
    }

    @Override
    public void onDataProviderReleased(RecognizerDataProvider dataProvider) {
        dataProvider.removeListener(_recognitionSession);
        synchronized (_pending) {
            _pending.remove(dataProvider);
        }
        // Exits only when nothing is pending and _task is non-null.
        if (isAllReleased() && _task != null) {
            exit(_lastExitReason);
        }
    }

    /**
     * An errored provider counts as released, so one failure does not keep the state waiting for
     * ever.
     */
    @Override
    public void onDataProviderErrored(RecognizerDataProvider dataProvider, RecognizerDataProvider.DataProviderError error) {
        onDataProviderReleased(dataProvider);
    }
}
