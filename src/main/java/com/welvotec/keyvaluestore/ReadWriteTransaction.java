package com.welvotec.keyvaluestore;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads and writes inside one transaction. Each object written or removed is recorded, and the
 * listeners hear of them once the transaction commits.
 */
public class ReadWriteTransaction extends ReadOnlyTransaction {

    /**
     * One entry per write or removal, in call order. Writing a key twice records it twice.
     */
    private final List<ObjectChange> changes = new ArrayList<>();

    ReadWriteTransaction(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores the object under the key, replacing any object stored there. The object is written
     * with Java serialization.
     */
    public void putObject(String collection, String key, Object object) {
        ContentValues values = new ContentValues();
        values.put("collection", collection);
        values.put("key", key);
        values.put("data", KeyValueStore.serialize(object));
        // CONFLICT_REPLACE replaces a row that conflicts on a unique constraint instead of
        // failing.
        database.insertWithOnConflict("objects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        changes.add(new ObjectChange(collection, key));
    }

    /**
     * Removes every object of the collection and its ordered list.
     */
    public void removeAllObjectsInCollection(String collection) {
        // Keys are read before the delete, since nothing is left to record afterwards. Keys listed
        // only in the ordered list, with no stored object, are not recorded.
        for (String key : getKeys(collection)) {
            changes.add(new ObjectChange(collection, key));
        }
        database.delete("objects", "collection = ?", new String[]{collection});
        database.delete("ordered_keys", "collection = ?", new String[]{collection});
    }

    /**
     * Replaces the collection's ordered list.
     */
    public void setOrderedKeys(String collection, List<String> keys) {
        // The old list goes first, so the new one can start again at position 0.
        database.delete("ordered_keys", "collection = ?", new String[]{collection});
        insertOrderedKeys(collection, keys, 0);
    }

    /**
     * Adds the keys to the end of the collection's ordered list. A key already listed keeps its
     * place, so a page that overlaps the previous one adds no repeats.
     */
    public void appendOrderedKeys(String collection, List<String> keys) {
        ImmutableList<String> existing = getOrderedKeys(collection);
        // LinkedHashSet keeps the page's order and drops repeats within the page. For example,
        // existing [a, b] and keys [b, c, c, d] add c at position 2 and d at position 3.
        LinkedHashSet<String> added = new LinkedHashSet<>(keys);
        added.removeAll(existing);
        // Positions continue from the list's size, which matches the next free position as long as
        // positions run from 0 without gaps, as every list written here does.
        insertOrderedKeys(collection, new ArrayList<>(added), existing.size());
    }

    private void insertOrderedKeys(String collection, List<String> keys, int firstPosition) {
        int position = firstPosition;
        for (String key : keys) {
            ContentValues values = new ContentValues();
            values.put("collection", collection);
            values.put("position", position++);
            values.put("key", key);
            // A failed insert throws, so the block throws and its transaction rolls back.
            database.insertOrThrow("ordered_keys", null, values);
        }
    }

    ImmutableList<ObjectChange> getChanges() {
        // A copy, so writes made later in the block do not change a list already handed out.
        return ImmutableList.copyOf(changes);
    }
}
