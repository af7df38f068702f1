/*
 * Robolectric tests that open the index screen for a tag or a category search against the test API
 * server and read back what it lists. The helper builds the activity from a search intent and
 * waits on the main looper until the story list holds the expected number of rows. It then returns
 * each row's headline followed by the toolbar title. The second test counts the server's requests
 * for the page starting at 2 to check that paging stops at the end.
 */
package com.solvalor.barcelona.activities;

import static host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.analytics.NavigationContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagCategoryIndexTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** The headlines the index screen lists, once it has loaded that many. */
    private static List<String> headlines(Intent intent, int count) throws Exception {
        IndexFragmentWrapperActivity activity = Robolectric.buildActivity(IndexFragmentWrapperActivity.class, intent).setup().get();
        final RecyclerView stories = activity.findViewById(R.id.storyListView);
        // Polls the main looper rather than idling once, because the rows appear only after the
        // search response has been bound.
        idleUntil(() -> stories.getChildCount() == count);
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            headlines.add(((TextView) stories.getChildAt(i).findViewById(R.id.headline)).getText().toString());
        }
        // The toolbar title goes last, so the list has count + 1 entries: two headlines, then
        // "Hockey".
        headlines.add(((TextView) activity.findViewById(R.id.barcelona_toolbar_container_title_text_view)).getText().toString());
        return headlines;
    }

    @Test
    public void tagAndCategoryIndexesListTheStoriesTheSearchFinds() throws Exception {
        assertEquals(List.of("Hometown team wins in overtime", "Trade deadline deals reviewed", "Hockey"),
                headlines(IndexFragmentWrapperActivity.createIntentForTagSearch(RuntimeEnvironment.getApplication(), "Hockey", 1, Optional.<NavigationContext>absent()), 2));
        assertEquals(List.of("New transit line opens downtown", "Storm warning for the weekend", "local"),
                headlines(IndexFragmentWrapperActivity.createIntentForCategorySearch(RuntimeEnvironment.getApplication(), "local", 0, Optional.<NavigationContext>absent()), 2));
    }

    @Test
    public void anIndexStopsAskingForMoreAtItsEnd() throws Exception {
        headlines(IndexFragmentWrapperActivity.createIntentForTagSearch(RuntimeEnvironment.getApplication(), "Hockey", 1, Optional.<NavigationContext>absent()), 2);
        // Lets a full second of wall-clock time pass while idling, so any later page request would
        // have been made before the count is taken.
        final long until = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > until);
        // One request for the page from 2 is expected; a count of 2 or more would mean the index
        // asked for that page again after reaching its end.
        assertEquals(1, api.server.requests.stream().filter(r -> r.endsWith("from=2")).count());
    }
}
