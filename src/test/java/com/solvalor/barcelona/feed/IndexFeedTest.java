/*
 * Tests ListFeed with DFP ads mixed into its stories, served by the test API server after the app
 * config has been fetched. feedWithAds builds a list feed for a list id with an ad transformer,
 * awaits the adapter and returns its feed. The first test reloads, loads one more page and checks
 * that a second feed of the same list starts from what was stored. The second test makes the
 * server fail, checks that the failure is reported and the feed stays empty, then retries
 * successfully. items flattens feed content into story ids and "ad:" entries so whole lists can be
 * compared.
 */
package com.solvalor.barcelona.feed;

import static host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdSize;
import com.google.common.base.Optional;
import com.welvotec.library.feeds.Feed;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.ads.AdPathParams;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.feed.adapters.DFPAdViewAdapter;
import com.solvalor.barcelona.feed.transformers.DFPAdTransformerConfig;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.requests.APIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexFeedTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static final AdPathParams AD_PATH = new AdPathParams(Optional.of("index"), Optional.of("Top Stories"), AdPathParams.Type.TOP_LEVEL_SECTION);

    /** The stories' ids, and "ad:<unit>" for an ad. */
    private static List<String> items(List<?> content) {
        List<String> items = new ArrayList<>();
        for (Object item : content) {
            // Any item that is not Content is cast to DFPAd; its ad unit id includes the "index"
            // path from AD_PATH, as in "ad:/1000002/newsapp.example/index".
            items.add(item instanceof Content ? ((Content) item).getId() : "ad:" + ((DFPAd) item).getAdUnitId());
        }
        return items;
    }

    private static Feed<Object> feedWithAds(String listId) throws Exception {
        FeedWithAdapter feedWithAdapter = ListFeed.newListFeedAdapter(listId, 5, AD_PATH, null, new DFPAdTransformerConfig(3, 6, AdSize.BANNER));
        // createAdapter is asynchronous, so it is awaited before the feed is taken from the
        // result.
        return ApiServerRule.await(feedWithAdapter.createAdapter(new DFPAdViewAdapter(null))).getFeed();
    }

    @Test
    public void listPagesLoadWithAdsAndAreReadBackFromTheStore() throws Exception {
        // The app config is fetched and awaited before the feed is built.
        ApiServerRule.await(APIManager.<Object>fetchAppConfigIfNecessaryOrForcedFunction(false).apply(null));
        final Feed<Object> feed = feedWithAds("top-stories");

        feed.reload();
        // Six items are five stories plus one ad, which lands after the third story.
        idleUntil(() -> feed.getContent().size() == 6);
        String ad = "ad:/1000002/newsapp.example/index";
        assertEquals(List.of("1001", "1002", "1003", ad, "1004", "1005"), items(feed.getContent()));

        assertTrue(feed.canLoadMore());
        feed.loadMore();
        // Nine items are the first six plus three more stories; no second ad is inserted in this
        // page.
        idleUntil(() -> feed.getContent().size() == 9);
        assertEquals(List.of("1001", "1002", "1003", ad, "1004", "1005", "1006", "1007", "1008"), items(feed.getContent()));
        // The page after five stories is requested as from=5, and exactly once.
        assertEquals(1, api.requestCount("/lists/top-stories?from=5"));

        // A new feed of the same list starts with what is stored, before any request.
        final Feed<Object> again = feedWithAds("top-stories");
        idleUntil(() -> again.getContent().size() == 9);
    }

    @Test
    public void aFailedReloadIsReportedAndARetryLoads() throws Exception {
        ApiServerRule.await(APIManager.<Object>fetchAppConfigIfNecessaryOrForcedFunction(false).apply(null));
        final Feed<Object> feed = feedWithAds("sports");
        final List<String> events = new ArrayList<>();
        feed.addFeedChangeListener(new Feed.FeedChangeListener<Object>() {
            public void feedDidStartReload(Feed<Object> f) { events.add("start"); }
            public void feedDidFinishReload(Feed<Object> f) { events.add("finish"); }
            public void feedDidFailReload(Feed<Object> f) { events.add("fail"); }
            public void feedDidStartLoadMore(Feed<Object> f) { }
            public void feedDidFinishLoadMore(Feed<Object> f) { }
            public void feedDidFailLoadMore(Feed<Object> f) { }
            public void feedDidUpdateContent(Feed<Object> f) { }
        });

        // With the server's failing flag set, the reload fails and the listener records "fail".
        api.server.failing = true;
        feed.reload();
        idleUntil(() -> events.contains("fail"));
        // The sports list has nothing stored from an earlier load, so a failed reload leaves the
        // feed empty.
        assertTrue(feed.getContent().isEmpty());

        api.server.failing = false;
        feed.reload();
        idleUntil(() -> events.contains("finish"));
        // Two stories and no ad: with fewer than three stories the ad position after the third is
        // never reached.
        assertEquals(List.of("1003", "1007"), items(feed.getContent()));
    }
}
