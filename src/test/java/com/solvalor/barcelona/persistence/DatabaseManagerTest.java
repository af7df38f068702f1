/*
 * Exercises DatabaseManager's shared key-value store through its async save, append and
 * checked-fetch functions and its raw transaction helpers. story and page build Story models from
 * JSON and wrap them with a ParsedCollectionMetadata total, which is the input the collection save
 * functions take. readList and failureOf unwrap the futures those functions return, failureOf
 * giving back the cause of the failure. Every write is awaited with get() before anything reads
 * it, so reads see the committed state.
 */
package com.solvalor.barcelona.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.keyvaluestore.ObjectChange;
import com.welvotec.keyvaluestore.ReadOnlyTransaction;
import com.welvotec.keyvaluestore.ReadWriteTransaction;
import com.welvotec.keyvaluestore.StoreModified;
import com.welvotec.keyvaluestore.StoreModifiedListener;
import com.solvalor.barcelona.persistence.model.Section;
import com.solvalor.barcelona.persistence.model.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    // Opened by the app start that Robolectric runs before each test.
    private final DatabaseManager databaseManager = DatabaseManager.sharedInstance();

    /**
     * Builds the smallest JSON a Story accepts, with headline "Headline <id>"; for example
     * story("4") has headline "Headline 4", which the append test checks.
     */
    private static Story story(String id) throws Exception {
        return Story.FROM_JSON_FACTORY.createFromJSON(new ObjectMapper().readTree(
                "{\"_id\": \"" + id + "\", \"type\": \"story\", \"headline\": \"Headline " + id + "\"}"));
    }

    /**
     * The total is passed separately from the ids, so the stored count can differ from the number
     * of keys: after page(10, ...) and then page(12, ...) the list reports 12.
     */
    private static CollectionFactoryResult<Story, ParsedCollectionMetadata> page(int total, String... ids) throws Exception {
        ImmutableList.Builder<Story> stories = ImmutableList.builder();
        for (String id : ids) {
            stories.add(story(id));
        }
        return new CollectionFactoryResult<>(stories.build(), new ParsedCollectionMetadata(total));
    }

    /**
     * skipMissing decides whether a listed key with no stored object fails the whole future or is
     * dropped from the result.
     */
    private DatabaseListFetchResult<Story> readList(String collection, boolean skipMissing) throws Exception {
        return DatabaseManager.fetchCheckedList(databaseManager.getReadConnection(), collection, Story.class, skipMissing).get();
    }

    /**
     * Returns the cause of an ExecutionException; a future that succeeds throws AssertionError
     * instead, so callers can test the result with instanceof directly.
     */
    private static Throwable failureOf(ListenableFuture<?> future) throws InterruptedException {
        try {
            future.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("Expected the future to fail");
    }

    @Test
    public void savingReplacesTheListAndAppendingAddsOnlyNewKeysAtTheEnd() throws Exception {
        databaseManager.<Story>createAsyncFunctionForSaveKeyedModelCollection("list").apply(page(10, "1", "2", "3")).get();
        // Appending 3 and 4 after 1, 2, 3 keeps 3 in its old place and adds only 4, giving keys 1,
        // 2, 3, 4.
        databaseManager.<Story>createAsyncFunctionForAppendToKeyedModelCollection("list").apply(page(12, "3", "4")).get();

        DatabaseListFetchResult<Story> appended = readList("list", false);
        assertEquals(ImmutableList.of("1", "2", "3", "4"), appended.getMetadata().getKeys());
        assertEquals("Headline 4", appended.getContents().get(3).getHeadline());
        assertEquals(12, appended.getMetadata().getTotalCount());

        // A save, unlike an append, replaces the whole list, leaving only key 5.
        databaseManager.<Story>createAsyncFunctionForSaveKeyedModelCollection("list").apply(page(1, "5")).get();

        assertEquals(ImmutableList.of("5"), readList("list", false).getMetadata().getKeys());
        // The replaced page's objects are gone too, not only their place in the list.
        assertTrue(failureOf(DatabaseManager.fetchCheckedObject(databaseManager.getReadConnection(), "list", "1", Story.class)) instanceof NoSuchElementException);
    }

    @Test
    public void checkedFetchesFailOnAbsentOrOtherObjects() throws Exception {
        // Nothing has been saved under this key yet, so the checked fetch fails instead of
        // yielding null.
        assertTrue(failureOf(DatabaseManager.fetchCheckedObject(databaseManager.getReadConnection(), "single_stories", "1", Story.class)) instanceof NoSuchElementException);

        // The Optional prefix is put before the id, so the story is stored under "deeplink-1", as
        // an object that reads back as StoryDetailContent wrapping the story.
        databaseManager.createAsyncFunctionForSaveKeyedModel("single_stories", com.google.common.base.Optional.of("deeplink-")).apply(story("1")).get();
        assertEquals("1", DatabaseManager.fetchCheckedObject(databaseManager.getReadConnection(), "single_stories", "deeplink-1", StoryDetailContent.class).get().getContent().getId());
        // Reading the same key as an unrelated type fails with ClassCastException rather than
        // returning the object.
        assertTrue(failureOf(DatabaseManager.fetchCheckedObject(databaseManager.getReadConnection(), "single_stories", "deeplink-1", Section.class)) instanceof ClassCastException);

        // A listed key whose object is missing fails the list, unless missing objects are skipped.
        DatabaseManager.createAsyncFunctionForReadWriteTransaction(databaseManager.getWriteConnection(), new DatabaseManager.ReadWriteTransactionCallWithInput<Story>() {
            @Override
            public void callInTransaction(ReadWriteTransaction transaction, Story input) {
                // Only the input story is stored; the ordered keys below also name "missing",
                // which has no object.
                transaction.putObject("list", input.getKey(), input);
                transaction.setOrderedKeys("list", ImmutableList.of("missing", input.getKey()));
            }
        }).apply(story("2")).get();

        try {
            // fail() is never reached when the fetch fails, so the test passes only through the
            // catch.
            readList("list", false);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NoSuchElementException);
        }
        // With skipping on, the dangling key is dropped, leaving story 2 first.
        assertEquals("2", readList("list", true).getContents().get(0).getKey());
        // A collection never saved reads as an empty list, yet asking whether it is curated fails,
        // because that needs stored metadata.
        assertTrue(readList("never-saved", false).getContents().isEmpty());
        assertTrue(failureOf(databaseManager.isIndexCurated("never-saved")) instanceof NoSuchElementException);
    }

    @Test
    public void aFailedTransactionWritesNothingAndACommittedOneNamesEachChange() throws Exception {
        // Collects every ObjectChange the store reports, for both halves of the test.
        final List<ObjectChange> changes = new ArrayList<>();
        databaseManager.getKeyValueStore().addModificationListener(new StoreModifiedListener() {
            @Override
            public void storeModified(StoreModified storeModified) {
                for (ObjectChange change : storeModified.getChanges()) {
                    changes.add(change);
                }
            }
        });

        // The callback writes a story and then throws, so the write and the failure fall in the
        // same transaction.
        Throwable failure = failureOf(DatabaseManager.createAsyncFunctionForReadWriteTransaction(databaseManager.getWriteConnection(), new DatabaseManager.ReadWriteTransactionCallWithInput<Story>() {
            @Override
            public void callInTransaction(ReadWriteTransaction transaction, Story input) {
                transaction.putObject("stories", input.getKey(), input);
                throw new IllegalStateException("fails after the write");
            }
        }).apply(story("1")));
        assertTrue(failure instanceof IllegalStateException);
        // No change notice was sent and the raw read below returns null, so the write before the
        // exception was not kept.
        assertTrue(changes.isEmpty());
        // A read-only transaction takes Unit as its input, hence Unit.INSTANCE below.
        Object stored = DatabaseManager.createAsyncFunctionForReadOnlyTransaction(databaseManager.getReadConnection(), new DatabaseManager.ReadOnlyTransactionCallWithInput<Object>() {
            @Override
            public Object callInTransaction(ReadOnlyTransaction transaction, Unit input) {
                return transaction.getObject("stories", "1");
            }
        }).apply(Unit.INSTANCE).get();
        assertNull(stored);

        // Saves a first page, then clears the notices so only those of the replacing save are
        // compared.
        databaseManager.<Story>createAsyncFunctionForSaveKeyedModelCollection("stories").apply(page(1, "1")).get();
        changes.clear();
        databaseManager.<Story>createAsyncFunctionForSaveKeyedModelCollection("stories").apply(page(1, "2")).get();

        // Joins collection and key as "collection/key" so the exact order of notices can be
        // compared as one list.
        List<String> named = new ArrayList<>();
        for (ObjectChange change : changes) {
            named.add(change.getCollection() + "/" + change.getKey());
        }
        // The replaced story is named as well as the new one (and the list's metadata).
        assertEquals(ImmutableList.of("stories/1", "stories/2", "collection_metadata/stories"), named);
    }
}
