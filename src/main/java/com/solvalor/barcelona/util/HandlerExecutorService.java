package com.solvalor.barcelona.util;

import android.os.Handler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An ExecutorService that runs its tasks on the thread of a Handler (the main thread, for the
 * app's main thread executor), in the order they were submitted.
 */
public class HandlerExecutorService extends AbstractExecutorService {

    private final Handler handler;
    /**
     * Volatile because shutdown may be called from another thread than execute.
     */
    private volatile boolean shutdown = false;

    public HandlerExecutorService(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        // post returns false when the handler's looper is quitting, so the task would never run.
        if (shutdown || !handler.post(command)) {
            // A rejected task never reaches the handler.
            throw new RejectedExecutionException("Handler is no longer accepting tasks");
        }
    }

    /**
     * Tasks already posted still run; new ones are rejected.
     */
    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        shutdown = true;
        // Posted tasks are not taken back from the handler, so they still run and none are
        // returned.
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }

    @Override
    public boolean isTerminated() {
        return shutdown;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return shutdown;
    }
}
