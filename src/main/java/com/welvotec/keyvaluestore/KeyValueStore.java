/*
 * Keeps serialized objects in two SQLite tables: one for objects by collection and key, and one
 * for ordered key lists by collection and position. One ReentrantReadWriteLock guards every use of
 * the database. Reads share the lock, while a read-write block holds it alone inside an SQLite
 * transaction. Once that block commits and the lock is released, listeners receive the changes it
 * recorded, if it recorded any.
 */
package com.welvotec.keyvaluestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Preconditions;
import com.welvotec.library.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Collections of keyed, serialized objects (each with an ordered list of keys) in one SQLite
 * database. Reads share the store; a read-write transaction has it alone and commits as a whole.
 * Work runs through a {@link KeyValueStoreConnection}.
 */
public class KeyValueStore {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at an older version.
     */
    private static final int SCHEMA_VERSION = 1;

    private final SQLiteOpenHelper openHelper;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Iteration works on a snapshot, so a listener can be added while a notification is running.
     */
    private final List<StoreModifiedListener> listeners = new CopyOnWriteArrayList<>();

    public KeyValueStore(Context context, String databaseName) {
        openHelper = new SQLiteOpenHelper(context, databaseName, null, SCHEMA_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key allows one object per key in each collection.
                db.execSQL("CREATE TABLE objects (collection TEXT NOT NULL, key TEXT NOT NULL, data BLOB NOT NULL, PRIMARY KEY (collection, key))");
                // Positions are unique within a collection, but the schema lets the same key
                // appear at several positions.
                db.execSQL("CREATE TABLE ordered_keys (collection TEXT NOT NULL, position INTEGER NOT NULL, key TEXT NOT NULL, PRIMARY KEY (collection, position))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only one schema version exists so far.
            }
        };
    }

    /**
     * @param name names the connection's worker thread
     */
    public KeyValueStoreConnection newConnection(String name) {
        return new KeyValueStoreConnection(this, name);
    }

    public void addModificationListener(StoreModifiedListener listener) {
        listeners.add(listener);
    }

    public void close() {
        // Taking the write lock makes close wait for reads and read-write blocks already running.
        lock.writeLock().lock();
        try {
            openHelper.close();
        } finally {
            lock.writeLock().unlock();
        }
    }

    <T> T read(KeyValueStoreConnection.ReadBlock<T> block) throws Exception {
        lock.readLock().lock();
        try {
            // The lock is released whether the block returns or throws, so one failing read cannot
            // starve writers.
            return block.call(new ReadOnlyTransaction(openHelper.getWritableDatabase()));
        } finally {
            lock.readLock().unlock();
        }
    }

    <T> T readWrite(KeyValueStoreConnection.ReadWriteBlock<T> block) throws Exception {
        T result;
        ReadWriteTransaction transaction;
        // A read lock held by this thread cannot be upgraded, so that would block forever.
        Preconditions.checkState(lock.getReadHoldCount() == 0, "A read-write transaction cannot start inside a read");
        lock.writeLock().lock();
        try {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            transaction = new ReadWriteTransaction(database);
            // If the block throws, endTransaction runs without setTransactionSuccessful, so every
            // write rolls back. The exception then leaves the method before any listener is told.
            database.beginTransaction();
            try {
                result = block.call(transaction);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            lock.writeLock().unlock();
        }

        // Told after unlocking, so listeners may read the store.
        if (!transaction.getChanges().isEmpty()) {
            // If a listener throws, the later listeners are skipped. The caller then gets that
            // exception even though the transaction has already committed.
            StoreModified storeModified = new StoreModified(transaction.getChanges());
            for (StoreModifiedListener listener : listeners) {
                listener.storeModified(storeModified);
            }
        }
        return result;
    }

    static byte[] serialize(Object object) {
        // Null also fails the instanceof check, so it is rejected here as well.
        Preconditions.checkArgument(object instanceof Serializable, "Only Serializable objects can be stored: %s", object);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to serialize " + object, e);
        }
    }

    /**
     * An object that no longer reads back (its class changed, or a newer model wrote it) counts
     * as absent, so it is fetched again.
     */
    static Object deserialize(byte[] data, String collection, String key) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
                @Override
                protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    try {
                        // The class is first resolved through this class's loader without being
                        // initialized. Only if that fails does it fall back to the stream's
                        // default lookup.
                        return Class.forName(desc.getName(), false, KeyValueStore.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            };
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.exception(e, "Unable to read the stored object %s/%s", collection, key);
            return null;
        }
    }
}
