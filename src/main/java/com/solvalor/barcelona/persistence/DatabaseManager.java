package com.solvalor.barcelona.persistence;

import android.content.Context;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.keyvaluestore.KeyValueStore;
import com.welvotec.keyvaluestore.KeyValueStoreConnection;
import com.welvotec.keyvaluestore.ReadOnlyTransaction;
import com.welvotec.keyvaluestore.ReadWriteTransaction;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.feed.SearchType;
import com.solvalor.barcelona.persistence.model.KeyedModel;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.requests.IndexDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.Unit;

/**
 * The app's store: models by collection and key, and lists of them, on one key-value store.
 * Reads go through the read connection and writes through the write connection; each runs its
 * work on its own thread, so the futures never need the main thread to complete.
 */
public class DatabaseManager {

    /**
     * The input is passed on unchanged after the call.
     */
    public interface ReadWriteTransactionCallWithInput<I> {
        void callInTransaction(ReadWriteTransaction transaction, I input);
    }

    /**
     * The type parameter is the output; the input is only there to fit an AsyncFunction.
     */
    public interface ReadOnlyTransactionCallWithInput<O> {
        /**
         * Always Unit; it is there only so the call fits an AsyncFunction.
         */
        O callInTransaction(ReadOnlyTransaction transaction, Unit input);
    }

    private static final String DATABASE_NAME = "barcelona_store.db";

    // The metadata of each stored list, keyed by the list's collection.
    private static final String COLLECTION_METADATA_COLLECTION = "collection_metadata";
    // The IndexType of each list, keyed by its id.
    private static final String INDEX_TYPES_COLLECTION = "index_types";

    /**
     * Null until create() runs; replaced on every later create().
     */
    private static DatabaseManager sharedInstance;

    /**
     * Opens the store. Called at each app start; a store opened before is closed first.
     */
    public static void create() {
        // The old connections and store are closed before new ones are opened, so none are left
        // open.
        if (sharedInstance != null) {
            sharedInstance.close();
        }
        sharedInstance = new DatabaseManager(BarcelonaApplication.getApplication());
    }

    /**
     * Null before create(). A reference kept across a later create() points at a closed store.
     */
    public static DatabaseManager sharedInstance() {
        return sharedInstance;
    }

    private final KeyValueStore keyValueStore;
    private final KeyValueStoreConnection readConnection;
    private final KeyValueStoreConnection writeConnection;

    private DatabaseManager(Context context) {
        keyValueStore = new KeyValueStore(context, DATABASE_NAME);
        // Two connections, so reads queue on one and writes on the other.
        readConnection = keyValueStore.newConnection("read");
        writeConnection = keyValueStore.newConnection("write");
    }

    /**
     * Connections are closed before the store that opened them.
     */
    private void close() {
        readConnection.close();
        writeConnection.close();
        keyValueStore.close();
    }

    public KeyValueStore getKeyValueStore() {
        return keyValueStore;
    }

    public KeyValueStoreConnection getReadConnection() {
        return readConnection;
    }

    public KeyValueStoreConnection getWriteConnection() {
        return writeConnection;
    }

    /**
     * The future fails with NoSuchElementException when nothing is stored under the key, and
     * with ClassCastException when the object is of another class.
     */
    public static <T> ListenableFuture<T> fetchCheckedObject(KeyValueStoreConnection connection, final String collection, final String key, final Class<T> objectClass) {
        // The check runs inside the read, so a missing or mistyped object fails the future instead
        // of throwing to the caller.
        return connection.asyncRead(new KeyValueStoreConnection.ReadBlock<T>() {
            @Override
            public T call(ReadOnlyTransaction transaction) {
                return checkedObject(transaction.getObject(collection, key), collection, key, objectClass);
            }
        });
    }

    /**
     * Reads the collection's list in order. A listed key whose object is missing or of another
     * class is left out when skipMissing is set, and fails the future otherwise. A list never
     * saved reads as empty.
     */
    public static <T> ListenableFuture<DatabaseListFetchResult<T>> fetchCheckedList(KeyValueStoreConnection connection, final String collection, final Class<T> objectClass, final boolean skipMissing) {
        return connection.asyncRead(new KeyValueStoreConnection.ReadBlock<DatabaseListFetchResult<T>>() {
            @Override
            public DatabaseListFetchResult<T> call(ReadOnlyTransaction transaction) {
                // The list's order and membership come from its ordered keys; objects stored but
                // not listed are not read.
                ImmutableList<String> keys = transaction.getOrderedKeys(collection);
                ImmutableList.Builder<T> contents = ImmutableList.builder();
                for (String key : keys) {
                    Object object = transaction.getObject(collection, key);
                    // isInstance is false for null too, so a missing object is skipped as well as
                    // one of another class.
                    if (skipMissing && !objectClass.isInstance(object)) {
                        continue;
                    }
                    // Without skipMissing, the first bad key throws and fails the whole read.
                    contents.add(checkedObject(object, collection, key, objectClass));
                }
                // Metadata is kept under the list's collection name, in a collection shared by all
                // lists.
                Object parsedMetadata = transaction.getObject(COLLECTION_METADATA_COLLECTION, collection);
                // Without stored metadata of this class, the count falls back to the listed keys.
                // For example, 12 keys give 12 even when 2 of them were skipped.
                int totalCount = parsedMetadata instanceof ParsedCollectionMetadata ? ((ParsedCollectionMetadata) parsedMetadata).getTotalCount() : keys.size();
                // Carries every listed key, skipped ones included.
                return new DatabaseListFetchResult<>(contents.build(), new PersistedCollectionMetadata(totalCount, keys));
            }
        });
    }

    private static <T> T checkedObject(Object object, String collection, String key, Class<T> objectClass) {
        if (object == null) {
            // A null Locale formats without localization.
            throw new NoSuchElementException(String.format((Locale) null, "Nothing is stored at %s/%s", collection, key));
        }
        if (!objectClass.isInstance(object)) {
            throw new ClassCastException(String.format((Locale) null, "The object at %s/%s is a %s, not a %s", collection, key, object.getClass().getName(), objectClass.getName()));
        }
        return objectClass.cast(object);
    }

    /**
     * For example TAG and ["Transit"] give "search-tags-Transit".
     */
    public static String getFormattedSearchCollectionId(List<String> searchTerms, SearchType searchType) {
        // Terms are joined with commas in the order given, so ["a", "b"] and ["b", "a"] name
        // different collections.
        return String.format((Locale) null, "search-%s-%s",
                APIManager.INSTANCE.getSearchTypeToDatabaseCollectionKeyComponent().get(searchType),
                Joiner.on(',').join(searchTerms));
    }

    public String getFormattedSectionListId(String listId) {
        // For example, "7" gives "section-list-7".
        return "section-list-" + listId;
    }

    /**
     * Runs the call with each input in a read-write transaction, and passes the input on once it
     * has committed.
     */
    public static <I> AsyncFunction<I, I> createAsyncFunctionForReadWriteTransaction(final KeyValueStoreConnection connection, final ReadWriteTransactionCallWithInput<I> call) {
        return new AsyncFunction<I, I>() {
            @Override
            public ListenableFuture<I> apply(final I input) {
                return connection.asyncReadWrite(new KeyValueStoreConnection.ReadWriteBlock<I>() {
                    @Override
                    public I call(ReadWriteTransaction transaction) {
                        call.callInTransaction(transaction, input);
                        return input;
                    }
                });
            }
        };
    }

    public static <O> AsyncFunction<Unit, O> createAsyncFunctionForReadOnlyTransaction(final KeyValueStoreConnection connection, final ReadOnlyTransactionCallWithInput<O> call) {
        return new AsyncFunction<Unit, O>() {
            @Override
            public ListenableFuture<O> apply(final Unit input) {
                return connection.asyncRead(new KeyValueStoreConnection.ReadBlock<O>() {
                    @Override
                    public O call(ReadOnlyTransaction transaction) {
                        // The input passed on is always Unit.
                        return call.callInTransaction(transaction, input);
                    }
                });
            }
        };
    }

    /**
     * Replaces the collection with the models, listed in their order, and keeps the list's
     * metadata. Passes the models on.
     */
    public <T extends KeyedModel> AsyncFunction<CollectionFactoryResult<T, ParsedCollectionMetadata>, Collection<T>> createAsyncFunctionForSaveKeyedModelCollection(String collection) {
        return createAsyncFunctionForSavingCollection(collection, false);
    }

    /**
     * Adds the models to the collection and to the end of its list (a model already listed keeps
     * its place but is updated), and keeps the metadata of the latest page.
     */
    public <T extends KeyedModel> AsyncFunction<CollectionFactoryResult<T, ParsedCollectionMetadata>, Collection<T>> createAsyncFunctionForAppendToKeyedModelCollection(String collection) {
        return createAsyncFunctionForSavingCollection(collection, true);
    }

    private <T extends KeyedModel> AsyncFunction<CollectionFactoryResult<T, ParsedCollectionMetadata>, Collection<T>> createAsyncFunctionForSavingCollection(final String collection, final boolean append) {
        return new AsyncFunction<CollectionFactoryResult<T, ParsedCollectionMetadata>, Collection<T>>() {
            @Override
            public ListenableFuture<Collection<T>> apply(final CollectionFactoryResult<T, ParsedCollectionMetadata> input) {
                return writeConnection.asyncReadWrite(new KeyValueStoreConnection.ReadWriteBlock<Collection<T>>() {
                    @Override
                    public Collection<T> call(ReadWriteTransaction transaction) {
                        // Replacing drops every object of the old list, so models missing from the
                        // new response do not linger.
                        if (!append) {
                            transaction.removeAllObjectsInCollection(collection);
                        }
                        List<String> keys = new ArrayList<>();
                        // Each model is stored under its own key, in response order.
                        for (T model : input.getContent()) {
                            transaction.putObject(collection, model.getKey(), model);
                            keys.add(model.getKey());
                        }
                        if (append) {
                            transaction.appendOrderedKeys(collection, keys);
                        } else {
                            transaction.setOrderedKeys(collection, keys);
                        }
                        // Stored even for an empty page, so an empty response still records the
                        // server's total.
                        transaction.putObject(COLLECTION_METADATA_COLLECTION, collection, input.getMetadata());
                        // Passes on the models that were given, not objects read back from the
                        // store.
                        return input.getContent();
                    }
                });
            }
        };
    }

    /**
     * Stores each model under keyPrefix + its key, and passes it on.
     */
    public AsyncFunction<KeyedModel, KeyedModel> createAsyncFunctionForSaveKeyedModel(final String collection, final Optional<String> keyPrefix) {
        return new AsyncFunction<KeyedModel, KeyedModel>() {
            @Override
            public ListenableFuture<KeyedModel> apply(final KeyedModel input) {
                return writeConnection.asyncReadWrite(new KeyValueStoreConnection.ReadWriteBlock<KeyedModel>() {
                    @Override
                    public KeyedModel call(ReadWriteTransaction transaction) {
                        // Without a prefix the key is used alone. For example, prefix "p-" and key
                        // "9" give "p-9".
                        transaction.putObject(collection, keyPrefix.or("") + input.getKey(), input);
                        return input;
                    }
                });
            }
        };
    }

    /**
     * Keeps each list's type under its id (read back by {@link #isIndexCurated(String)}) and
     * gives the id whose stories are fetched next.
     */
    public AsyncFunction<IndexDefinition, String> createAsyncFunctionForPersistIndexType() {
        return new AsyncFunction<IndexDefinition, String>() {
            @Override
            public ListenableFuture<String> apply(final IndexDefinition input) {
                return writeConnection.asyncReadWrite(new KeyValueStoreConnection.ReadWriteBlock<String>() {
                    @Override
                    public String call(ReadWriteTransaction transaction) {
                        // Overwrites any type stored earlier for the same id.
                        transaction.putObject(INDEX_TYPES_COLLECTION, input.getId(), input.getIndexType());
                        return input.getId();
                    }
                });
            }
        };
    }

    /**
     * Fails when the list's definition was never saved.
     */
    public ListenableFuture<IndexDefinition.IndexType> isIndexCurated(String listId) {
        // Gives the stored type itself; the future fails when none is stored.
        return fetchCheckedObject(readConnection, INDEX_TYPES_COLLECTION, listId, IndexDefinition.IndexType.class);
    }
}
