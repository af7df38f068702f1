/*
 * Tests of loading stories through StoryContentSource and of video id mapping through APIManager,
 * with the API server rule counting requests by path. Each case loads twice, or loads and then
 * reads back. The second load must be answered from the database, so either the request count
 * stays at one or the saved key and collection read back the same story.
 */
package com.solvalor.barcelona.activities;

import static com.solvalor.barcelona.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.persistence.model.Story;
import com.solvalor.barcelona.requests.APIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class StoryContentSourceTest {

    /**
     * A story web address used as the remote key in the URL test.
     */
    private static final String STORY_URL = "https://www.newsapp.example/sports/hockey/hometown-team-wins";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static String headline(StoryContentSource.LoadedStory loadedStory) {
        // getStory is cast to the persistence Story model to read its headline.
        return ((Story) loadedStory.getStory()).getHeadline();
    }

    @Test
    public void storyByIdIsFetchedOnceThenLoadedFromTheDatabase() throws Exception {
        // The key "1003" is marked as an ID key; the third argument is false here and true in the
        // URL test.
        RemoteStory remoteStory = new RemoteStory("1003", RemoteStory.RemoteStoryKeyType.ID, false);
        StoryContentSource.LoadedStory fetched = await(new StoryContentSource.RemoteStoryContentSource(remoteStory).loadStory());
        assertEquals("Hometown team wins in overtime", headline(fetched));
        // A story loaded by id is saved in the "single_stories" collection.
        assertEquals("single_stories", fetched.getDatabaseCollection());

        // A new source object is used, so the single request counted below shows that the second
        // load read the database and not some per-object cache.
        StoryContentSource.LoadedStory again = await(new StoryContentSource.RemoteStoryContentSource(remoteStory).loadStory());
        assertEquals("Hometown team wins in overtime", headline(again));
        assertEquals(1, api.requestCount("/content/1003"));
    }

    @Test
    public void storyByUrlIsSavedAsADeeplinkStory() throws Exception {
        // The same story keyed by its web address, with the flag set to true.
        RemoteStory remoteStory = new RemoteStory(STORY_URL, RemoteStory.RemoteStoryKeyType.URL, true);
        StoryContentSource.LoadedStory fetched = await(new StoryContentSource.RemoteStoryContentSource(remoteStory).loadStory());
        // A story loaded by address is saved under a deeplink-prefixed key and collection, apart
        // from the stories loaded by id.
        assertEquals("deeplink-1003", fetched.getStoryContentKey());
        assertEquals("deeplink_single_stories", fetched.getDatabaseCollection());

        // where the story says it is saved, it is read back from the database
        StoryContentSource.LoadedStory stored = await(new StoryContentSource.DatabaseStoryContentSource(
                fetched.getStoryContentKey(), fetched.getDatabaseCollection()).loadStory());
        // Reading back with only the returned key and collection gives the same headline, so the
        // save and the lookup agree.
        assertEquals("Hometown team wins in overtime", headline(stored));
    }

    @Test
    public void youTubeIdIsMappedOnceThenReadFromTheDatabase() throws Exception {
        // Two lookups of the same video id return the same mapped id.
        assertEquals("yt-hockey-0002", await(APIManager.INSTANCE.fetchYoutubeVideoID("bc-5519")));
        assertEquals("yt-hockey-0002", await(APIManager.INSTANCE.fetchYoutubeVideoID("bc-5519")));
        // Only one mapper request was made, so the second answer came from storage.
        assertEquals(1, api.requestCount("/content/videos/mapper/bc-5519"));

        // An id the server does not know fails: await surfaces the failure as an
        // ExecutionException whose cause mentions the HTTP status 404.
        try {
            await(APIManager.INSTANCE.fetchYoutubeVideoID("no-such-video"));
            fail("an unknown video was mapped");
        } catch (ExecutionException expected) {
            assertTrue(String.valueOf(expected.getCause()).contains("404"));
        }
    }
}
