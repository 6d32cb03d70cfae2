package com.veldenia.util;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class BoltsUtils {

    public interface ResultAggregator<T> {
        T getResult(List<T> results);
    }

    /**
     * Chains each continuation after the task with onSuccessTask, in list order.
     */
    @SuppressWarnings("unchecked")
    public static <T> Task<T> onSuccessChain(Task<T> task, List<Continuation> continuations, Executor executor) {
        for (Continuation continuation : continuations) {
            task = task.onSuccessTask(continuation, executor);
        }
        return task;
    }

    /**
     * Completes when every task has: faulted or cancelled if one of them was, otherwise with the
     * aggregate of their results.
     */
    public static <T> Task<T> whenAll(final List<Task<T>> tasks, final ResultAggregator<T> aggregator) {
        return Task.whenAll(tasks).continueWithTask(new Continuation<Void, Task<T>>() {
            @Override
            public Task<T> then(Task<Void> all) {
                if (all.isFaulted()) {
                    return Task.forError(all.getError());
                }
                if (all.isCancelled()) {
                    return Task.cancelled();
                }
                List<T> results = new ArrayList<>();
                for (Task<T> task : tasks) {
                    results.add(task.getResult());
                }
                return Task.forResult(aggregator.getResult(results));
            }
        });
    }
}
