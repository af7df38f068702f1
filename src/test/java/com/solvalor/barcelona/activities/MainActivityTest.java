/*
 * Drives MainActivity against a local API server that ApiServerRule starts for each test, waiting
 * on the main looper until the story RecyclerView has rows. The tests cover the first screen's
 * cells and ad slot, and loading the next page at the end of the list. They check that each cell
 * shows one section label while scrolling, and the error view and its retry. They also cover
 * reselecting a tab, resuming on the settings tab, the launch interstitial that depends on the
 * fetched ad configuration, and the night colours.
 */
package com.solvalor.barcelona.activities;

import static host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the list view or its children may not exist yet, so the launch counts
        // as done only once rows are laid out.
        idleUntil(() -> stories(activity) != null && stories(activity).getChildCount() > 0);
        return activity;
    }

    private static RecyclerView stories(MainActivity activity) {
        return activity.findViewById(R.id.storyListView);
    }

    private static List<String> startedActivities(MainActivity activity) {
        List<String> started = new ArrayList<>();
        ShadowActivity shadow = shadowOf(activity);
        // Drains every intent the activity has started, in order, so a later call returns only
        // activities started since.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private static String headline(RecyclerView stories, int position) {
        // Works only for positions that are laid out; findViewHolderForAdapterPosition returns
        // null for the rest.
        return ((TextView) stories.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.headline)).getText().toString();
    }

    @Test
    public void launchShowsTheMainSectionWithAdsBehindTheSplash() throws Exception {
        MainActivity activity = launch();
        final RecyclerView stories = stories(activity);

        assertEquals("New transit line opens downtown", headline(stories, 0));
        View firstCell = stories.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("The city's new transit line carried its first riders on Monday.",
                ((TextView) firstCell.findViewById(R.id.snippet)).getText().toString());
        assertTrue(((TextView) firstCell.findViewById(R.id.categoryLabel)).getText().length() > 0);
        assertTrue(firstCell.findViewById(R.id.gallery_preview_view) != null);
        // after the first three stories, an ad slot of the main section
        stories.scrollToPosition(3);
        // scrollToPosition only requests a layout, so the holder at position 3 is awaited before
        // it is read.
        idleUntil(() -> stories.findViewHolderForAdapterPosition(3) != null);
        // The ad view is the slot's first child.
        PublisherAdView ad = (PublisherAdView) ((android.view.ViewGroup) stories.findViewHolderForAdapterPosition(3).itemView).getChildAt(0);
        assertEquals("/1000002/newsapp.example/index", ad.getAdUnitId());
        // The status view is hidden once stories have loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_status_view).getVisibility());

        List<String> started = startedActivities(activity);
        assertTrue(started.contains(SplashScreenActivity.class.getName()));
        // The splash is built separately to test its own timer: it is still open after 2 seconds
        // and finishing after 4.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MainActivity activity = launch();
        final RecyclerView stories = stories(activity);
        // Six adapter items after the first page: five stories and one ad slot at position 3.
        assertEquals(6, stories.getAdapter().getItemCount());

        // Reaching the last item triggers the next page, requested with from=5 and requested
        // exactly once, after which the list holds nine items.
        stories.scrollToPosition(5);
        idleUntil(() -> stories.getAdapter().getItemCount() == 9);
        assertEquals(1, api.requestCount("/lists/top-stories?from=5"));
    }

    @Test
    public void eachStoryCellShowsItsSectionLabelOnceWhileScrolling() throws Exception {
        final RecyclerView stories = stories(launch());
        // The 18 steps scroll down through positions 0 to 8 and back up from 8 to 0, since 17 -
        // step runs from 8 to 0 for steps 9 to 17. Each step idles 100 ms so recycled cells are
        // bound before they are checked.
        for (int step = 0; step < 18; step++) {
            stories.scrollToPosition(step < 9 ? step : 17 - step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < stories.getChildCount(); i++) {
                View cell = stories.getChildAt(i);
                int labels = 0;
                // A cell may hold either label view, so both are counted. A cell with a headline
                // must show exactly one label, and any other cell none.
                for (int id : new int[] {R.id.categoryLabel, R.id.cell_no_featured_media_category_label}) {
                    labels += cell.findViewById(id) != null && cell.findViewById(id).isShown() ? 1 : 0;
                }
                assertEquals(cell.findViewById(R.id.headline) != null ? 1 : 0, labels);
            }
        }
    }

    @Test
    public void aServerFailureShowsTheErrorAndRetryLoads() throws Exception {
        // Set before the activity is built so that the very first load fails and the status view
        // offers retry.
        api.server.failing = true;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final StatusView statusView = activity.findViewById(R.id.activity_main_status_view);
        // The retry control is the status view's third child.
        final View retry = ((android.view.ViewGroup) statusView).getChildAt(2);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        // Cleared before the click so the retried load succeeds and the status view hides again.
        api.server.failing = false;
        retry.performClick();
        idleUntil(() -> stories(activity) != null && stories(activity).getChildCount() > 0);
        assertEquals(View.GONE, statusView.getVisibility());
    }

    @Test
    public void reselectingTheNewsTabScrollsTheListToTheTop() throws Exception {
        MainActivity activity = launch();
        final RecyclerView stories = stories(activity);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) stories.getLayoutManager();
        stories.scrollToPosition(5);
        // Waits until the list has really left the top, so returning to position 0 proves the
        // reselect worked.
        idleUntil(() -> layoutManager.findFirstVisibleItemPosition() > 0);

        ((BottomNavigationView) activity.findViewById(R.id.activity_main_tab_bar)).setSelectedItemId(R.id.tab_bar_newsfeed);
        // Selecting the news tab while it is already selected counts as a reselect; two seconds of
        // looper time let the scroll back to the top run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, layoutManager.findFirstVisibleItemPosition());
    }

    @Test
    public void aResumeOnTheSettingsTabBringsBackTheNewsFeedTabAndSettingsOpensAgain() throws Exception {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        BottomNavigationView tabs = activity.findViewById(R.id.activity_main_tab_bar);
        tabs.setSelectedItemId(R.id.tab_bar_settings);
        assertTrue(activity.findViewById(R.id.fragment_settings_recycler_view) != null);

        // e.g. back from the text size screen: the news feed is shown again, under its own tab
        controller.pause().resume();
        idleUntil(() -> stories(activity) != null && stories(activity).getChildCount() > 0);
        // The resume brings the news feed back under its own tab, yet selecting settings
        // afterwards must still open the settings list again.
        assertEquals(R.id.tab_bar_newsfeed, tabs.getSelectedItemId());
        tabs.setSelectedItemId(R.id.tab_bar_settings);
        assertTrue(activity.findViewById(R.id.fragment_settings_recycler_view) != null);
    }

    @Test
    public void theLaunchInterstitialShowsOnlyWithAnAdConfiguration() throws Exception {
        MainActivity activity = launch();
        // The default config has an ad_config block, so the first launch starts the ad activity.
        assertTrue(startedActivities(activity).contains(AdActivity.class.getName()));

        api.server.configJson = api.server.configJson.replaceAll("\"ad_config\"\\s*:\\s*\\{[^}]*\\},", "");
        // A new config is fetched once the cached one has expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        // The regex above removes the ad_config object and its trailing comma, provided the object
        // holds no nested braces. After the wait, this launch fetches the config without that
        // block and starts no ad activity.
        activity = launch();
        assertFalse(startedActivities(activity).contains(AdActivity.class.getName()));
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeUsesTheDarkColours() throws Exception {
        // The app's night mode is MODE_NIGHT_AUTO_BATTERY: the dark theme comes on with the
        // battery saver.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        MainActivity activity = launch();
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.barcelona_toolbar).getBackground()).getColor());
        // The headline is read from position 0, which launch has already laid out.
        assertEquals(Color.WHITE, ((TextView) stories(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.headline)).getCurrentTextColor());

        // The splash is built on its own and shows the same dark background under the same night
        // setup.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(Color.BLACK, ((ColorDrawable) splash.findViewById(R.id.root_view).getBackground()).getColor());
    }
}
