package com.welvotec.keyvaluestore;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Runs transactions on a store, one at a time, on the connection's own thread; the futures never
 * complete on the caller's thread, so a caller may block on them from the main thread.
 */
public class KeyValueStoreConnection {

    public interface ReadBlock<T> {
        T call(ReadOnlyTransaction transaction) throws Exception;
    }

    public interface ReadWriteBlock<T> {
        T call(ReadWriteTransaction transaction) throws Exception;
    }

    private final KeyValueStore store;
    private final ListeningExecutorService executor;

    KeyValueStoreConnection(KeyValueStore store, String name) {
        this.store = store;
        // A single thread runs the async blocks one after another in submission order, so two
        // read-write transactions never overlap. Being a daemon thread, it does not keep the
        // process alive.
        this.executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(
                new ThreadFactoryBuilder().setNameFormat("kvstore-" + name).setDaemon(true).build()));
    }

    /**
     * Reads on the calling thread.
     */
    public <T> T read(ReadBlock<T> block) throws Exception {
        return store.read(block);
    }

    public <T> ListenableFuture<T> asyncRead(final ReadBlock<T> block) {
        // Queued behind every block submitted earlier, so this read sees all read-write blocks
        // submitted before it.
        return executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return store.read(block);
            }
        });
    }

    /**
     * Runs the block in a transaction that commits when it returns and rolls back when it throws.
     */
    public <T> ListenableFuture<T> asyncReadWrite(final ReadWriteBlock<T> block) {
        return executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return store.readWrite(block);
            }
        });
    }

    public void close() {
        // Blocks already queued still run. Any submit after this is rejected with
        // RejectedExecutionException.
        executor.shutdown();
    }
}
