/*
 * start() records the start time and posts one delayed callback to a main-looper Handler. stop()
 * removes that callback and drops the listener, so a stopped provider does not call back. Elapsed
 * time is measured from the last start() and keeps counting after stop().
 */
package com.veldenia.smma.session.time;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls its listener once, on the main thread, when the given time has passed since start().
 */
public class TimeoutProvider {

    public interface TimeoutListener {
        void onTimeout(TimeoutProvider timeoutProvider);
    }

    protected final long _timeoutMS;
    protected final Handler _handler = new Handler(Looper.getMainLooper());
    protected TimeoutListener _listener;
    protected long _startMS = -1;
    protected final Runnable _fire = new Runnable() {
        @Override
        public void run() {
            // The listener is copied into a local first, so a stop() between the null check and
            // the call cannot null it mid-use.
            TimeoutListener listener = _listener;
            if (listener != null) {
                listener.onTimeout(TimeoutProvider.this);
            }
        }
    };

    public TimeoutProvider(long timeoutMS) {
        _timeoutMS = timeoutMS;
    }

    public void start(TimeoutListener listener) {
        // Restarting cancels any pending callback first, so only the newest start() can fire.
        stop();
        _listener = listener;
        _startMS = SystemClock.elapsedRealtime();
        // A timeout of zero or less never fires, but the elapsed time is still tracked.
        if (_timeoutMS > 0) {
            _handler.postDelayed(_fire, _timeoutMS);
        }
    }

    public void stop() {
        _handler.removeCallbacks(_fire);
        _listener = null;
    }

    /**
     * Time since start(), or 0 when it was never started.
     */
    public long getElapsedTimeMS() {
        // Example: started at 5000 ms of uptime and read at 7250 ms, this returns 2250.
        return _startMS < 0 ? 0 : SystemClock.elapsedRealtime() - _startMS;
    }
}
