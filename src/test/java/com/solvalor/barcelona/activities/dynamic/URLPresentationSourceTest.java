/*
 * Tests how DynamicPresentationActivity, given a URLPresentationSource, picks what to show for a
 * link. Category and tag links show story lists, markets links an F2 web view built from the app
 * config, a story link the story detail, and any other or unparseable link a navigable web view.
 * present builds and sets up the activity with no navigation context. shown reads the fragment in
 * its container. firstHeadline, marketsPage and webPage each call present, then poll the main
 * looper until a particular view state appears before reading it.
 */
package com.solvalor.barcelona.activities.dynamic;

import static host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.DynamicPresentationActivity;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.fragments.NavigableWebFragment;
import com.solvalor.barcelona.fragments.StoryDetailFragment;
import com.solvalor.barcelona.requests.APIManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLPresentationSourceTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private static DynamicPresentationActivity present(String url) {
        return Robolectric.buildActivity(DynamicPresentationActivity.class, DynamicPresentationActivity.newIntent(
                RuntimeEnvironment.getApplication(), new URLPresentationSource(url, Optional.<NavigationContext>absent()))).setup().get();
    }

    /**
     * Uses the platform FragmentManager, since the container is read as an android.app.Fragment.
     */
    private static Fragment shown(DynamicPresentationActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.activity_dynamic_presentation_fragment_container);
    }

    private static String firstHeadline(String url) throws Exception {
        final RecyclerView stories = present(url).findViewById(R.id.storyListView);
        // Waits for two rows and returns both headlines joined with " / ", e.g. "New transit line
        // opens downtown / Storm warning for the weekend".
        idleUntil(() -> stories.getChildCount() == 2);
        return ((TextView) stories.getChildAt(0).findViewById(R.id.headline)).getText().toString()
                + " / " + ((TextView) stories.getChildAt(1).findViewById(R.id.headline)).getText().toString();
    }

    private static String marketsPage(String url) throws Exception {
        final WebView apps = present(url).findViewById(R.id.fragment_f2_web_view);
        // The shadow records each loadDataWithBaseURL call, so a non-null value means the F2 page
        // HTML has been loaded; its data is returned.
        idleUntil(() -> shadowOf(apps).getLastLoadDataWithBaseURL() != null);
        return shadowOf(apps).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webPage(String url) throws Exception {
        final DynamicPresentationActivity activity = present(url);
        // Waits for the container to hold a NavigableWebFragment before reading that fragment's
        // web view from the activity.
        idleUntil(() -> shown(activity) instanceof NavigableWebFragment);
        return activity.findViewById(R.id.fragment_navigable_web_view);
    }

    @Test
    public void categoryAndTagLinksOpenTheIndexesOfTheirSlugs() throws Exception {
        assertEquals("New transit line opens downtown / Storm warning for the weekend", firstHeadline("https://newspaper.example/category/local"));
        // A tag link on the qa host also opens a tag index, here for the slug city-hall.
        assertEquals("New transit line opens downtown / Council approves budget", firstHeadline("https://qa.newspaper.example/tag/city-hall"));
    }

    @Test
    public void marketsLinksOpenTheMarketsPages() throws Exception {
        // the markets overview is a section of the app config, which the app fetched at launch
        ApiServerRule.await(APIManager.<Void>fetchAppConfigIfNecessaryOrForcedFunction(false).apply(null));
        // The overview page's HTML must embed the markets app list exactly as this JSON array.
        assertTrue(marketsPage("https://newspaper.example/markets").contains("[{\"appId\":\"market-overview\",\"context\":{\"symbols\":\"TSX,DJIA\"}}]"));

        // The symbol/ABC and exchange/TSX path segments are expected to reach the apps' context as
        // symbol and exchange fields.
        String stock = marketsPage("https://newspaper.example/markets/stock-profile/symbol/ABC/exchange/TSX");
        // The HTML is passed as the failure message so a mismatch shows the whole page.
        assertTrue(stock, stock.contains("{\"appId\":\"stock-profile-overview\",\"context\":{") && stock.contains("{\"appId\":\"stock-profile-financials\""));
        assertTrue(stock, stock.contains("\"symbol\":\"ABC\"") && stock.contains("\"exchange\":\"TSX\""));
    }

    @Test
    public void aStoryLinkOpensTheStoryAndOtherLinksTheWebPage() throws Exception {
        final DynamicPresentationActivity story = present("https://www.newsapp.example/news/council-approves-budget");
        // A story link is expected to swap in a StoryDetailFragment, which then loads the story's
        // HTML into its hybrid web view.
        idleUntil(() -> shown(story) instanceof StoryDetailFragment);
        final WebView storyPage = story.findViewById(R.id.fragment_story_detail_hybrid_web_view);
        idleUntil(() -> shadowOf(storyPage).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(storyPage).getLastLoadDataWithBaseURL().data.contains("Council approved the budget by a vote of nine to four."));

        WebView page = webPage("https://www.example.org/about");
        // A link on any other host is loaded by URL, not as inline data.
        assertEquals("https://www.example.org/about", shadowOf(page).getLastLoadedUrl());

        // a link that can't be parsed: the web page without a page
        assertNull(shadowOf(webPage("not a link")).getLastLoadedUrl());
    }
}
