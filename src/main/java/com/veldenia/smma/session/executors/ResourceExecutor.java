package com.veldenia.smma.session.executors;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs commands on its own thread, started by initialize() and ended by shutDown(), so a resource
 * such as the camera is opened and closed on one thread.
 */
public class ResourceExecutor implements Executor {
    protected HandlerThread _thread;
    protected HandlerExecutor _executor;

    public synchronized void initialize() {
        if (_thread == null) {
            _thread = new HandlerThread(getClass().getSimpleName());
            _thread.start();
            _executor = new HandlerExecutor(new Handler(_thread.getLooper()));
        }
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (_executor == null) {
            throw new IllegalStateException("not initialized");
        }
        _executor.execute(command);
    }

    public synchronized void shutDown() {
        if (_thread != null) {
            _thread.quitSafely();
            _thread = null;
            _executor = null;
        }
    }
}
