/*
 * Base for sources of recognition data. Subclasses implement start, stop and getMode, and call the
 * protected notify methods. Those methods pass data, readiness, release or an error to every
 * registered listener in registration order.
 */
package com.veldenia.smma.session.dataprovider;

import com.veldenia.smma.DataContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of recognition data (camera frames, audio) that fans its events out to listeners.
 */
public abstract class RecognizerDataProvider {

    public enum DataProviderError {
        UNAVAILABLE,
        FAILED
    }

    public interface RecognitionDataListener {
        void onRecognitionData(int mode, DataContainer data);
        void onDataProviderReady(RecognizerDataProvider dataProvider);
        void onDataProviderReleased(RecognizerDataProvider dataProvider);
        void onDataProviderErrored(RecognizerDataProvider dataProvider, DataProviderError error);
    }

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a notify loop runs, even from
     * another thread. Each loop walks a snapshot, so a listener removed mid-loop may still get
     * that one event.
     */
    protected List<RecognitionDataListener> _listeners = new CopyOnWriteArrayList<>();

    public abstract void start();

    public abstract void stop();

    public abstract int getMode();

    public void addListener(RecognitionDataListener listener) {
        // Adding the same listener twice is ignored, so it gets each event once.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(RecognitionDataListener listener) {
        _listeners.remove(listener);
    }

    protected void notifyListeners(int mode, DataContainer data) {
        for (RecognitionDataListener listener : _listeners) {
            listener.onRecognitionData(mode, data);
        }
    }

    protected void notifyReady() {
        for (RecognitionDataListener listener : _listeners) {
            listener.onDataProviderReady(this);
        }
    }

    protected void notifyReleased() {
        for (RecognitionDataListener listener : _listeners) {
            listener.onDataProviderReleased(this);
        }
    }

    protected void notifyErrored(DataProviderError error) {
        for (RecognitionDataListener listener : _listeners) {
            listener.onDataProviderErrored(this, error);
        }
    }
}
