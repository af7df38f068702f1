/*
 * Runs in an extra-large landscape configuration and drives the tablet layout through the
 * inherited launch and start helpers and the viewMan accessors. The first test follows the
 * category bar into City, opens a story, swipes to the next one and rotates the screen to
 * portrait. The second starts offline twice to show how stored categories fill the bar and the
 * story dots. The third deletes cached category logos to check which colour the header keeps when
 * logo downloads overlap or fail. fling synthesises a horizontal drag and drains the main looper,
 * so the flipper has settled before any assertion.
 */
package com.bradania.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import host.BradaniaHost;

/**
 * The tablet screen: category bar, header logo and colour, more stories, story dots, swiping
 * between stories and rotation.
 */
@Config(qualifiers = "xlarge-land")
public class CarouselStoryWebViewTest extends BradaniaTestSupport {

    @Test
    public void onATabletStoriesAreSwipedThroughBesideTheOthersOfTheirCategory() {
        launch();
        LinearLayout bar = act.findViewById(R.id.categoryBar);
        // Four category names appear among seven children, and the clicks below rely on index 2
        // being City and index 4 being Sports.
        assertEquals("Top Stories\nCity\nSports\nArts And Life\n", BradaniaHost.visibleText(bar));
        assertEquals(7, bar.getChildCount());
        assertTrue(((TextView) act.findViewById(R.id.lastUpdated)).getText().toString().startsWith("Last updated\n"));
        View header = act.findViewById(R.id.header);
        // The default header colour; later checks expect a return to it whenever no category logo
        // applies.
        assertEquals(Color.parseColor("#ffcc00"), ((ColorDrawable) header.getBackground()).getColor());

        // The category bar opens City, whose logo and colour the header takes.
        bar.getChildAt(2).performClick();
        assertEquals(Constants.SINGLE_CATEGORY_STORY_LIST, shownView());
        // Awaited rather than read at once, because the colour follows the category's logo
        // download, not the click itself.
        BradaniaHost.idleUntil(() -> ((ColorDrawable) header.getBackground()).getColor() == Color.rgb(200, 30, 30));

        clickRow((ListView) act.findViewById(R.id.singleCategoryStoryList), "Residents ask");
        assertEquals(Constants.STORY_WEB_VIEW, shownView());
        // On a tablet the story view also lists the other stories of its category under a More
        // Stories title. The four stories listed there match the four dots.
        assertEquals("More Stories\nMarket square gets a winter skating rink\nResidents ask for a crossing near the school\n"
                + "Old mill to become an arts centre\nWater main break floods the east end\n",
                rows((ListView) act.findViewById(R.id.moreStoriesList)));
        ViewGroup dots = act.findViewById(R.id.storyDots);
        assertEquals(4, dots.getChildCount());

        // A fling to the left brings the next story in from the right-hand web view.
        fling(viewMan.getCustomWebView().getCurrent(), 600, 100);
        // NEXT_WEB_VIEW is both the flipper's child index and the controller's current web view.
        // The one swipe moves the carousel from Residents ask to the following story in the list,
        // Old mill.
        assertEquals(Constants.NEXT_WEB_VIEW, viewMan.getFlipper().getDisplayedChild());
        assertEquals("Old mill to become an arts centre", viewMan.getCurrentVisibleItem().getTitle());
        assertEquals(Constants.NEXT_WEB_VIEW, NPApplicationController.getInstance().getCurrentWebView());

        // Turned upright, the header narrows and the more stories list gives way to the story.
        RuntimeEnvironment.setQualifiers("+port");
        // setQualifiers changes only the resources; configurationChange on the activity controller
        // is what passes the portrait configuration to the activity.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, viewMan.getCurrentOrientation());
        assertEquals(120, header.getLayoutParams().width);
        // In portrait the more stories panel is hidden, leaving the width to the story.
        assertEquals(View.GONE, act.findViewById(R.id.moreStories).getVisibility());
    }

    @Test
    public void offlineATabletStartsWithAnEmptyBarAndLaterShowsTheStoredStoriesDots() {
        // The first start has no stored categories to put on the bar.
        start(false);
        // idleFor(3) gives the offline start time to settle; with nothing stored yet, the bar has
        // no children at all.
        idleFor(3);
        assertEquals(0, ((LinearLayout) act.findViewById(R.id.categoryBar)).getChildCount());
        controller.pause().stop().destroy();

        // An online launch in between stores categories and stories. Each activity is torn down so
        // the next start builds its screen from scratch out of what was stored.
        launch();
        controller.pause().stop().destroy();
        start(false);
        idleFor(3);
        // Back online, a story read from the database is placed among its category's stored stories.
        setOnline(true);
        clickRow((ListView) act.findViewById(R.id.mainStoryList), "Residents ask");
        assertEquals(Constants.STORY_WEB_VIEW, shownView());
        // Four dots, one per stored City story, the same count as in the online test.
        assertEquals(4, ((ViewGroup) act.findViewById(R.id.storyDots)).getChildCount());
    }

    @Test
    public void theHeaderDrawsACategoryLogoOnceItsOwnDownloadEndsAndTheDefaultForASearchResult() {
        launch();
        File logos = new File(Constants.STORIES_DIRECTORY, "categoryImages");
        // Waits until the arts logo is on disk so the first round of logo downloads has run. The
        // city and sports logos are then deleted, which forces both to be fetched again.
        BradaniaHost.idleUntil(() -> new File(logos, "arts.png").exists());
        new File(logos, "city.png").delete();
        new File(logos, "sports.png").delete();
        LinearLayout bar = act.findViewById(R.id.categoryBar);
        View header = act.findViewById(R.id.header);

        // City's logo is fetched again; Sports is picked before it arrives, and its logo is one the
        // server does not have.
        bar.getChildAt(2).performClick();
        // Changed after City has been picked, so the Sports logo is requested from a path the
        // server does not serve while City's fetch keeps working.
        Constants.LOGO_URL = server.base() + "/gone";
        bar.getChildAt(4).performClick();
        // Waits for the server to log the Sports request, then idles once more so the failed fetch
        // has ended before the colour is read.
        BradaniaHost.idleUntil(() -> server.requests.contains("/apps/np.weml/gone/sports.png"));
        idleFor(1);
        // Sports was picked last and its logo failed, so the header keeps the default colour even
        // though City's logo arrived meanwhile.
        assertEquals(Color.parseColor("#ffcc00"), ((ColorDrawable) header.getBackground()).getColor());
        bar.getChildAt(2).performClick();
        // No wait is needed here, because City's logo is now on disk and its colour applies as
        // soon as it is picked.
        assertEquals(Color.rgb(200, 30, 30), ((ColorDrawable) header.getBackground()).getColor());

        // Offline, a search result, which has no category, shows the default logo.
        menu(R.id.search);
        ((EditText) act.findViewById(R.id.searchInput)).setText("Bridge");
        act.findViewById(R.id.search_button).performClick();
        ListView results = act.findViewById(R.id.searchStoriesList);
        // The three results for Bridge arrive asynchronously, so the count is awaited before a row
        // is tapped.
        BradaniaHost.idleUntil(() -> results.getAdapter().getCount() == 3);
        clickRow(results, "Council approves");
        setOnline(false);
        fling(viewMan.getCustomWebView().getCurrent(), 600, 100);
        // The swipe stays within the search results: the next item is the marathon story, which
        // also matches Bridge.
        assertEquals("Marathon route changes for the bridge works", viewMan.getCurrentVisibleItem().getTitle());
        assertEquals(Color.parseColor("#ffcc00"), ((ColorDrawable) header.getBackground()).getColor());
    }

    /**
     * Sends a down event, then four moves 10 ms apart, then an up event 50 ms after the start, all
     * at y 300, then runs whatever the gesture posted to the main looper.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // Moves are evenly spaced over five steps; from 600 to 100 they land at 500, 400, 300 and
        // 200, a 500-pixel leftward drag.
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 300, 0));
        // Without this idle, the flip posted by the gesture would not have run when the caller
        // asserts the displayed child.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
