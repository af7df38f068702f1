/*
 * Takes the connection away after launch and opens a story. The list is reloaded from the database
 * with no new feed request, the banner is hidden, and the story view reports that the page cannot
 * be shown offline. Once back online, going back brings the banner back.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.utilities.UserDefaults;

import org.junit.Test;

import java.util.Collections;

public class ReloadMainFeedControllerTest extends BradaniaTestSupport {

    @Test
    public void losingTheConnectionShowsTheStoredListAndHidesTheBannerUntilItReturns() {
        launch();
        ListView main = act.findViewById(R.id.mainStoryList);
        String stories = rows(main);
        View banner = act.findViewById(R.id.bannerLayout);
        // The count after launch, so any request made while offline would show as a difference.
        int feedRequests = feedRequests();

        setOnline(false);
        // Offline, opening a story reloads the list from the database.
        clickRow(main, "Symphony plays");
        assertEquals(View.GONE, banner.getVisibility());
        // Reloaded from the database, the session rolled back to the last one.
        assertEquals(stories, rows(main));
        assertEquals(feedRequests, feedRequests());
        // A sessionStart of 0 is the rolled-back session; -1 would mean the key is missing.
        assertEquals(0, UserDefaults.getUserDefaults().getLong("sessionStart", -1));
        // Never opened, so not stored: the story view says it cannot be read offline.
        assertEquals(Constants.STORY_WEB_VIEW, shownView());
        assertTrue(shadowOf((WebView) act.findViewById(R.id.storyWebView)).getLastLoadDataWithBaseURL().data
                .contains("cannot be shown while offline"));

        setOnline(true);
        act.onBackPressed();
        // Runs what the back press posted before the banner is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    private int feedRequests() {
        return Collections.frequency(server.requests, "/apps/np.weml/stories/feed");
    }
}
