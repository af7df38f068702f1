/*
 * Checks APIManager's list fetches against ApiServerRule's server and what DatabaseManager saves
 * for each of them. stored() reads a saved collection back with missing objects skipped and
 * reduces it to ids, so each fetched page can be compared with its saved list. The main section's
 * first page is saved and the page from offset 5 is added after it. A list fetched by id goes
 * through its definition request, and searches are saved under a collection id built from the
 * terms and the search type.
 */
package com.solvalor.barcelona.requests;

import static com.solvalor.barcelona.ApiServerRule.await;
import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.feed.SearchType;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.model.Content;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionListTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Keeps the iteration order of the contents, so the comparisons below also check ordering.
     */
    private static List<String> ids(Iterable<Content> contents) {
        List<String> ids = new ArrayList<>();
        for (Content content : contents) {
            ids.add(content.getId());
        }
        return ids;
    }

    private static List<String> stored(String collection) throws Exception {
        // Skips listed keys whose objects are missing, so a gap shows up as a shorter list rather
        // than a failure.
        return ids(await(DatabaseManager.fetchCheckedList(DatabaseManager.sharedInstance().getReadConnection(),
                collection, Content.class, true)).getContents());
    }

    @Test
    public void sectionListsArePagedSavedAndReadBack() throws Exception {
        // The collection id under which the main section's list is saved.
        String mainList = DatabaseManager.sharedInstance().getFormattedSectionListId("top-stories");

        Collection<Content> firstPage = await(APIManager.INSTANCE.fetchIndexForMainSection(0));
        assertEquals(ImmutableList.of("1001", "1002", "1003", "1004", "1005"), ids(firstPage));
        assertEquals(ids(firstPage), stored(mainList));

        // Offset 5 asks for the items after the five already held; the saved list grows to eight
        // in fetch order, and exactly one from=5 request is made.
        Collection<Content> nextPage = await(APIManager.INSTANCE.fetchIndexForMainSection(5));
        assertEquals(ImmutableList.of("1006", "1007", "1008"), ids(nextPage));
        assertEquals(ImmutableList.of("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"), stored(mainList));
        assertEquals(1, api.requestCount("/lists/top-stories?from=5"));

        // a list by its id, through its definition (a curated list)
        await(APIManager.INSTANCE.fetchIndexForSectionByListId("news", 0));
        // A single definition request with expanded=false; the saved order 1002, 1001, 1006 is the
        // list's own, not ascending by id.
        assertEquals(1, api.requestCount("/lists/news?expanded=false"));
        assertEquals(ImmutableList.of("1002", "1001", "1006"),
                stored(DatabaseManager.sharedInstance().getFormattedSectionListId("news")));
    }

    @Test
    public void searchByTagAndByCategory() throws Exception {
        // A tag search returns the matching items and saves them under a collection id built from
        // the term list and SearchType.TAG.
        assertEquals(ImmutableList.of("1003", "1007"), ids(await(APIManager.INSTANCE.fetchIndexForSearchTerm("Hockey", SearchType.TAG, 0))));
        assertEquals(ImmutableList.of("1003", "1007"),
                stored(DatabaseManager.getFormattedSearchCollectionId(ImmutableList.of("Hockey"), SearchType.TAG)));

        assertEquals(ImmutableList.of("1001", "1002", "1006", "1008"), ids(await(APIManager.INSTANCE.fetchIndexForSearchTerm("news", SearchType.CATEGORY, 0))));
        // A category slug narrows the result: "local" matches two of the four items the "news"
        // category matches.
        assertEquals(ImmutableList.of("1001", "1006"), ids(await(APIManager.INSTANCE.fetchIndexForSearchTerm("local", SearchType.CATEGORY_SLUG, 0))));
    }
}
