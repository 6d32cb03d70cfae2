/*
 * A start-up step that connects the session to every provider and starts them. A set tracks the
 * providers that have not yet reported ready. A non-None exit reason from an earlier step skips
 * the start entirely.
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
 * Registers the session with each data provider and starts them. With waitForReady it exits once
 * every provider reported ready; without, as soon as they are started.
 */
public class StartDataProviders<T extends MultiRecognizer, P extends SmmaParams<T>, C extends RecognizerSession<T, P, ?, C>> extends RecognizerSessionState<T, P, C> {
    protected final boolean _waitForReady;
    protected final Set<RecognizerDataProvider> _pending = new HashSet<>();

    public StartDataProviders(C session, List<RecognizerDataProvider> dataProviders) {
        this(session, dataProviders, true);
    }

    public StartDataProviders(C session, List<RecognizerDataProvider> dataProviders, boolean waitForReady) {
        super(session, dataProviders);
        _waitForReady = waitForReady;
    }

    @Override
    protected void entered() {
        if (_lastExitReason != ExitReason.None) {
            exit(_lastExitReason);
            return;
        }
        synchronized (_pending) {
            // The set is filled before any provider starts, so a ready report made during start()
            // finds its entry to remove.
            _pending.addAll(_dataProviders);
        }
        for (RecognizerDataProvider provider : _dataProviders) {
            provider.addListener(_recognitionSession);
            provider.start();
        }
        // Without waiting it exits right away; with waiting and providers still pending,
        // onDataProviderReady exits instead. With no providers the set is empty and it exits here
        // as well.
        if (!_waitForReady || isAllReady()) {
            exit(_lastExitReason);
        }
    }

    protected boolean isAllReady() {
        synchronized (_pending) {
            return _pending.isEmpty();
        }
    }

    @Override
    public void onDataProviderReady(RecognizerDataProvider dataProvider) {
        // Locked because ready reports may come from provider threads. With a camera and a
        // microphone, for example, the first report leaves one provider pending, and the second
        // empties the set and exits.
        synchronized (_pending) {
            _pending.remove(dataProvider);
        }
        if (isAllReady() && _task != null) {
            exit(_lastExitReason);
        }
    }

    @Override
    public void abortAuthentication(ExitReason reason) {
        exit(reason);
    }
}
