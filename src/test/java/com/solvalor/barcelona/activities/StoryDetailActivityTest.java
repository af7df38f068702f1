/*
 * Robolectric tests of the story page, which puts a story's HTML into a HybridWebView and lays
 * native views over holders in that page. open waits until the activity has loaded its page data;
 * showPage then plays the page script's part by reporting holder positions and the DOM load
 * through the JavaScript bridge, after which the native views exist and views, texts and withText
 * can find them. nextStarted drains an activity's started intents to find one of a given class.
 * recordAnalytics swaps in a replacement MParticle that collects logged events into
 * analyticsEvents, where articleView looks for the page view. The tests cover entry from the feed
 * and from a push, a featured video, taps on topics, links, mail and media, a retried load with
 * sharing, and the text size control.
 */
package com.solvalor.barcelona.activities;

import static com.solvalor.barcelona.ApiServerRule.await;
import static com.solvalor.barcelona.activities.MediaScreens.storeStory;
import static host.MainLooper.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.common.base.Optional;
import com.mparticle.BaseEvent;
import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.HybridWebViewClient;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.layout.cells.gallery.GalleryPreviewView;
import com.solvalor.barcelona.mediaDetail.MediaCollectionSource;
import com.solvalor.barcelona.persistence.model.ImageContentElement;
import com.welvotec.library.hybridwebview.HybridWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Filled only once recordAnalytics has run; each test instance has its own list.
     */
    private final List<MPEvent> analyticsEvents = new ArrayList<>();

    /**
     * Keeps the events the app sends to mParticle (the page view among them). mParticle's own
     * activity callbacks need its real instance, so they go with it.
     */
    private void recordAnalytics() throws Exception {
        // Reads Application's private list of lifecycle callbacks by reflection and drops every
        // callback whose class is in the com.mparticle package, because those callbacks need the
        // real instance that is replaced below.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(RuntimeEnvironment.getApplication())).removeIf(c -> c.getClass().getName().startsWith("com.mparticle"));
        // Every logged event is cast to MPEvent and kept, while logScreen does nothing, so screen
        // views never reach analyticsEvents.
        MParticle.setInstance(new MParticle() {
            @Override
            public void logEvent(BaseEvent event) {
                analyticsEvents.add((MPEvent) event);
            }

            @Override
            public void logScreen(String screenName, Map<String, String> attributes) {
            }
        });
    }

    private static Intent storyIntent(String id) {
        // Loads the story by its id key, at position 0, with no navigation context.
        return StoryDetailActivity.createIntent(RuntimeEnvironment.getApplication(), new StoryContentSource.RemoteStoryContentSource(
                new RemoteStory(id, RemoteStory.RemoteStoryKeyType.ID, false)), 0, Optional.absent());
    }

    private static HybridWebView webView(Activity activity) {
        return activity.findViewById(R.id.activity_story_detail_hybrid_web_view);
    }

    /** Opens the story page and waits until it has put its story into the web view. */
    private static StoryDetailActivity open(Intent intent) throws Exception {
        // setup runs the lifecycle up to resume; the page data is loaded later, so the wait below
        // polls the web view shadow until it records a loadDataWithBaseURL call.
        final StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        idleUntil(() -> shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null);
        return activity;
    }

    private static String page(WebView webView) {
        // The HTML of the most recent loadDataWithBaseURL call.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Does what the page's script does in a browser: reports its holders, then the loaded DOM. */
    private static void showPage(HybridWebView webView) throws Exception {
        // Each element that carries the holder-name attribute is reported in document order at
        // left 0 with width 360 and height 0, and with a top 100 lower than the one before it; the
        // third holder, for example, gets top 300.
        JSONArray holders = new JSONArray();
        int top = 0;
        for (Element holder : Jsoup.parse(page(webView)).select("[data-msd-native-view-holder-name]")) {
            holders.put(new JSONObject().put("name", holder.attr("data-msd-native-view-holder-name"))
                    .put("left", 0).put("top", top += 100).put("width", 360).put("height", 0));
        }
        // Takes the bridge object the web view registered under the bridge's name, the one the
        // page script would call.
        HybridWebView.JavascriptBridge bridge = (HybridWebView.JavascriptBridge) shadowOf(webView).getJavascriptInterface(HybridWebView.JAVASCRIPT_BRIDGE_NAME);
        // Holders are laid out before the DOM load is reported, which is the order the page script
        // follows.
        bridge.layoutHolders(holders.toString());
        bridge.domDidLoad();
        // A second of looper time lets the work posted by the bridge calls finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // A depth-first walk, parent before children; isShown also checks the view's ancestors, so
        // nothing under a hidden parent is collected, and the filled list is returned.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The visible texts of the native views on the page, in order. */
    private static List<String> texts(View webView) {
        // In the order the walk visits them, so the order follows the view tree.
        List<String> texts = new ArrayList<>();
        for (TextView view : views(webView, TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static TextView withText(View webView, String text) {
        // Returns the first match; when none matches, the error lists every visible text to show
        // what was there.
        for (TextView view : views(webView, TextView.class, new ArrayList<>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(webView));
    }

    private static Intent nextStarted(Activity activity, Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so the intents before the match
        // are dropped and a later call only sees what comes after it; intents with no component
        // are skipped.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    private MPEvent articleView() {
        for (MPEvent event : analyticsEvents) {
            // The first event named "View Article" counts as the page view.
            if (event.getEventName().equals("View Article")) {
                return event;
            }
        }
        throw new AssertionError("no page view in " + analyticsEvents);
    }

    @Test
    public void aStoryFromTheNewsFeedShowsItsPage() throws Exception {
        // Must run before any activity is built, so that the page view is recorded.
        recordAnalytics();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the feed list exists and has at least one row, then clicks the first row.
        idleUntil(() -> main.findViewById(R.id.storyListView) != null && ((ViewGroup) main.findViewById(R.id.storyListView)).getChildCount() > 0);
        ((ViewGroup) main.findViewById(R.id.storyListView)).getChildAt(0).performClick();
        StoryDetailActivity activity = open(nextStarted(main, StoryDetailActivity.class));
        // The loading view stays up until the page reports its holders and its DOM load.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.story_loading_view).getVisibility());

        showPage(webView(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.story_loading_view).getVisibility());
        List<String> texts = texts(webView(activity));
        assertTrue(texts.toString(), texts.containsAll(List.of("New transit line opens downtown", "Jane Doe", "Apr. 18, 9:15 a.m.",
                "Riders on the platform. John Roe.", "Riding the new line", "Related Topics", "News", "Local", "Transit", "City Hall")));
        // The story body stays as HTML in the page and is not turned into native text views.
        assertTrue(page(webView(activity)).contains("<p>The city's new transit line carried its first riders on Monday.</p>"));
        // the featured image heads the page, the inline image sits in the body
        assertEquals(2, views(webView(activity), GalleryPreviewView.class, new ArrayList<>()).size());
        // The page view's info map names the article and carries the video id.
        assertEquals("New transit line opens downtown", articleView().getInfo().get("Article Name"));
        assertEquals("yt-transit-0001", articleView().getInfo().get("Video ID"));

        // a story link from there: one page view for its load, none for a pause and resume
        ((HybridWebViewClient) shadowOf(webView(activity)).getWebViewClient()).shouldOverrideUrlLoading(webView(activity), "https://www.newsapp.example/news/council-approves-budget");
        // The link handled by the web view client starts DynamicPresentationActivity, which is
        // then run through setup.
        ActivityController<DynamicPresentationActivity> linked = Robolectric.buildActivity(DynamicPresentationActivity.class, nextStarted(activity, DynamicPresentationActivity.class)).setup();
        // Counts only page views whose article name matches the linked story, so the first page's
        // view is not counted.
        Callable<Long> views = () -> analyticsEvents.stream().filter(e -> "Council approves budget".equals(e.getInfo().get("Article Name"))).count();
        idleUntil(() -> views.call() == 1);
        // After the pause and resume the test idles for half a second, giving any extra page view
        // time to arrive before it checks that the count is still one.
        linked.pause().resume();
        final long until = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(1, (long) views.call());
    }

    @Test
    public void aFeaturedVideoHeadsThePageWithItsThumbnailAndPlaysWhenTapped() throws Exception {
        storeStory("1003");
        StoryDetailActivity activity = open(storyIntent("1003"));
        showPage(webView(activity));
        final YouTubeThumbnailView thumbnail = activity.findViewById(R.id.cell_story_detail_youTube_thumbnail);
        // The thumbnail's content description holds the video id once the thumbnail has been set
        // up.
        idleUntil(() -> "yt-direct-0003".equals(String.valueOf(thumbnail.getContentDescription())));
        // With a featured video no gallery preview is shown.
        assertTrue(views(webView(activity), GalleryPreviewView.class, new ArrayList<>()).isEmpty());

        thumbnail.performClick();
        // A tap on the thumbnail adds the sticky player view, found by its id; that view's texts
        // include the video id.
        idleUntil(() -> activity.findViewById(StoryDetailActivity.YOUTUBE_STICKY_VIEW_ID) != null);
        assertTrue(texts(activity.findViewById(StoryDetailActivity.YOUTUBE_STICKY_VIEW_ID)).contains("yt-direct-0003"));
    }

    @Test
    public void aBreakingNewsPushOpensItsStory() throws Exception {
        recordAnalytics();
        // The push is simulated as MainActivity's launch intent with the breaking flag and a story
        // id.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("breaking", "true").putExtra("story_id", "1006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        StoryDetailActivity activity = open(nextStarted(main, StoryDetailActivity.class));
        showPage(webView(activity));
        assertTrue(texts(webView(activity)).contains("Storm warning for the weekend"));
        // The page view records that it came from a push.
        assertEquals("True", articleView().getInfo().get("Push Notifications"));
        // MainActivity removes the story_id extra from its own intent once it has handled it.
        assertFalse(main.getIntent().hasExtra("story_id"));
    }

    @Test
    public void tapsInThePageOpenTopicsLinksMailAndMedia() throws Exception {
        storeStory("1001");
        StoryDetailActivity activity = open(storyIntent("1001"));
        HybridWebView webView = webView(activity);
        showPage(webView);

        // A topic tag starts the index screen with the tag's label as it is, while a section
        // starts it with the category key in lower case.
        withText(webView, "Transit").performClick();
        assertEquals("Transit", nextStarted(activity, IndexFragmentWrapperActivity.class).getStringExtra(IndexFragmentWrapperActivity.TAG_INTENT_KEY));
        withText(webView, "Local").performClick();
        assertEquals("local", nextStarted(activity, IndexFragmentWrapperActivity.class).getStringExtra(IndexFragmentWrapperActivity.CATEGORY_INTENT_KEY));

        HybridWebViewClient client = (HybridWebViewClient) shadowOf(webView).getWebViewClient();
        // true means the app handled the address; the started intent is a chooser that wraps a
        // plain-text mail intent addressed to that recipient.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:editor@newsapp.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[]{"editor@newsapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // a story link opens that story in the app
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.newsapp.example/news/council-approves-budget"));
        // The linked story's web view uses the fragment layout's id, not the activity's, so both
        // the id and the loaded data are waited on.
        Activity linked = Robolectric.buildActivity(DynamicPresentationActivity.class, nextStarted(activity, DynamicPresentationActivity.class)).setup().get();
        idleUntil(() -> linked.findViewById(R.id.fragment_story_detail_hybrid_web_view) != null
                && shadowOf((WebView) linked.findViewById(R.id.fragment_story_detail_hybrid_web_view)).getLastLoadDataWithBaseURL() != null);
        showPage(linked.findViewById(R.id.fragment_story_detail_hybrid_web_view));
        assertTrue(texts(linked.findViewById(R.id.fragment_story_detail_hybrid_web_view)).contains("Council approves budget"));

        // the header's teaser (the story's video) opens the story's media at it, the inline image itself
        List<GalleryPreviewView> previews = views(webView, GalleryPreviewView.class, new ArrayList<>());
        // The first preview is the header teaser; it opens the scrolling list at media index 2.
        previews.get(0).findViewById(R.id.gallery_preview_view_full_image).performClick();
        assertEquals(2, nextStarted(activity, ScrollingMediaActivity.class).getIntExtra(ScrollingMediaActivity.JUMP_TO_INDEX_INTENT_KEY, -1));
        previews.get(1).findViewById(R.id.gallery_preview_view_full_image).performClick();
        // The inline image opens the paging viewer; its media collection source is read from a
        // Serializable extra and awaited, and the first element's caption is checked.
        MediaCollectionSource image = (MediaCollectionSource) nextStarted(activity, PagingMediaActivity.class).getSerializableExtra(PagingMediaActivity.class.getName() + ".mediaCollectionSource");
        assertEquals("Riders on the platform.", ((ImageContentElement) await(image.getMediaCollection()).iterator().next()).getCaption().get());
    }

    @Test
    public void aFailedLoadIsRetriedAndTheLoadedStoryIsShared() throws Exception {
        // Set before the activity is built, so the first load fails.
        api.server.failing = true;
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, storyIntent("1006")).setup().get();
        View status = activity.findViewById(R.id.activity_story_detail_no_content_view);
        // The status view's third child is taken as the retry button.
        View retry = ((ViewGroup) status).getChildAt(2);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        api.server.failing = false;
        retry.performClick();
        // After the retry succeeds the page data is loaded and the status view is hidden.
        idleUntil(() -> shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.GONE, status.getVisibility());

        MediaScreens.addShareTarget();
        Toolbar toolbar = activity.findViewById(R.id.barcelona_toolbar);
        // performIdentifierAction returns true when a menu item handled the action; this menu's
        // share id differs from the one in the scrolling media list.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.share_MenuItem, 0));
        assertEquals("https://www.newsapp.example/news/local/storm-warning", MediaScreens.sharedText(activity));
    }

    @Test
    public void theTextSizeControlResizesThePageAndIsRemembered() throws Exception {
        storeStory("1006");
        StoryDetailActivity activity = open(storyIntent("1006"));
        showPage(webView(activity));
        // The large size button runs a script that sets the story content's class to the large
        // font.
        activity.findViewById(R.id.inline_font_size_changer_large).performClick();
        assertTrue(shadowOf(webView(activity)).getLastEvaluatedJavascript().contains("'story-content font-large'"));

        // A second story opened afterwards gets the large class straight in its HTML, so the
        // choice outlives the first page.
        storeStory("1002");
        StoryDetailActivity next = open(storyIntent("1002"));
        assertTrue(page(webView(next)).contains("class=\"story-content font-large\""));
        // The size control is not in the second page's view tree.
        assertNull(next.findViewById(R.id.inline_font_size_changer_large));
    }
}
