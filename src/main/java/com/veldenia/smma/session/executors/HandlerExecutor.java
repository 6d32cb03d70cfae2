package com.veldenia.smma.session.executors;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Executes runnables on the thread specified during construction by its Handler
 */
public class HandlerExecutor implements Executor {
    protected Handler _handler;

    public HandlerExecutor(Handler handler) {
        _handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        // On the handler's own thread, the command runs synchronously before execute returns. From
        // any other thread, it is queued and runs later.
        if (_handler.getLooper().getThread().getId() != Thread.currentThread().getId()) {
            // Put command on queue of handler's thread
            _handler.post(command);
        }
        else {
            // Run it now and wait for it to finish
            command.run();
        }
    }
}
