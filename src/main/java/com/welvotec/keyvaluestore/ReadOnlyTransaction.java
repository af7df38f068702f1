package com.welvotec.keyvaluestore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.ImmutableList;

/**
 * Reads inside one transaction. Every collection holds objects by key and, apart from them, an
 * ordered list of keys; a key may be listed whether or not its object is stored.
 */
public class ReadOnlyTransaction {

    /**
     * Package-visible, so ReadWriteTransaction writes through the same database and therefore
     * inside the same transaction.
     */
    final SQLiteDatabase database;

    ReadOnlyTransaction(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * @return the stored object, or null when there is none (or it can no longer be read)
     */
    public Object getObject(String collection, String key) {
        Cursor cursor = database.rawQuery("SELECT data FROM objects WHERE collection = ? AND key = ?", new String[]{collection, key});
        // The finally closes the cursor even when deserialize throws. Only the first matching row
        // is read.
        try {
            return cursor.moveToFirst() ? KeyValueStore.deserialize(cursor.getBlob(0), collection, key) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the keys of every object in the collection, sorted
     */
    public ImmutableList<String> getKeys(String collection) {
        return queryKeys("SELECT key FROM objects WHERE collection = ? ORDER BY key", collection);
    }

    /**
     * @return the collection's ordered list, empty when none was set
     */
    public ImmutableList<String> getOrderedKeys(String collection) {
        // Positions are written by ReadWriteTransaction counting up from 0, so this returns the
        // list in the order it was set or appended.
        return queryKeys("SELECT key FROM ordered_keys WHERE collection = ? ORDER BY position", collection);
    }

    /**
     * The collection is the query's only argument. No matching rows gives an empty list, never
     * null.
     */
    private ImmutableList<String> queryKeys(String sql, String collection) {
        ImmutableList.Builder<String> keys = ImmutableList.builder();
        Cursor cursor = database.rawQuery(sql, new String[]{collection});
        try {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return keys.build();
    }
}
