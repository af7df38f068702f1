/*
 * Checks that resuming the app after its last reload time has been pushed 16 minutes back shows
 * the sponsor splash, hides it after three seconds, and fetches the feed a second time.
 */
package com.bradania.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.utilities.UserDefaults;

import org.junit.Test;

import java.util.Collections;

import host.BradaniaHost;

public class NPApplicationControllerTest extends BradaniaTestSupport {

    @Test
    public void backFromTheBackgroundToAStaleFeedTheSplashShowsWhileItReloads() {
        launch();
        View sponsor = act.findViewById(R.id.sponsor);
        controller.pause();
        // Written while the activity is paused, so the resume that follows sees a stale reload
        // time.
        UserDefaults.getUserDefaults().putLong("timerLastReload", System.currentTimeMillis() - 16 * 60 * 1000);
        controller.resume();
        assertEquals(View.VISIBLE, sponsor.getVisibility());
        idleFor(3);
        assertEquals(View.GONE, sponsor.getVisibility());
        BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
        // Two feed requests: one from the launch and one from the reload on resume.
        assertEquals(2, Collections.frequency(server.requests, "/apps/np.weml/stories/feed"));
    }
}
