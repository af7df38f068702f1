/*
 * Runs the app's timer on the fake clock. The first three minutes fetch the killed list and delete
 * the killed story and the old unsaved one with its files, keep the old saved one, and record the
 * purge time without reloading the fresh feed. After the reload time is set 16 minutes back, the
 * next three minutes reload the feed, which no longer lists the killed story.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.busObj.Story;
import com.bradania.controller.NPApplicationController;
import com.bradania.dao.StoryDao;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.utilities.UserDefaults;

import org.junit.Test;

import java.io.File;

import host.BradaniaHost;

public class ScheduledActivitiesControllerTest extends BradaniaTestSupport {

    @Test
    public void theAppTimerPurgesKilledAndOldUnsavedStoriesAndReloadsAStaleFeed() throws Exception {
        launch();
        StoryDao dao = act.getHelper().getStoryDao();
        // From here on the server reports story 2004 as killed.
        server.kill("2004");
        // Two stories last seen in an earlier session, one of them saved.
        for (String guid : new String[] {"3002", "3003"}) {
            Story s = dao.getStoryWithGuid(guid);
            // A feed presence of 1 marks both stories as seen in an earlier session; 3003 gets a
            // nonzero saved date, so it is kept.
            s.setMostRecentFeedPresence(1);
            s.setSavedDate(guid.equals("3003") ? 1 : 0);
            dao.update(s);
        }
        // The path is worked out before the purge, so its absence can be checked afterwards.
        File oldFiles = new File(FileManagerUtility.createPathFromGuid("3002"));
        long now = System.currentTimeMillis();
        // Requests after this index are the ones the timer made.
        int requests = server.requests.size();

        // 180 seconds of clock time let the timer run its purge.
        idleFor(180);
        // The killed list is asked for with since=0.
        assertTrue(server.requests.subList(requests, server.requests.size()).contains("/apps/np.weml/stories/killed?since=0"));
        assertNull(dao.getStoryWithGuid("2004"));
        assertNull(dao.getStoryWithGuid("3002"));
        assertFalse(oldFiles.exists());
        assertNotNull(dao.getStoryWithGuid("3003"));
        assertTrue(UserDefaults.getUserDefaults().getLong("timerLastPurge", 0) >= now);
        assertFalse(server.requests.subList(requests, server.requests.size()).contains("/apps/np.weml/stories/feed"));

        // Three minutes on, the feed was last loaded 16 minutes ago: it is reloaded, without the
        // killed story.
        UserDefaults.getUserDefaults().putLong("timerLastReload", now - 16 * 60 * 1000);
        idleFor(180);
        BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
        assertTrue(server.requests.subList(requests, server.requests.size()).contains("/apps/np.weml/stories/feed"));
        assertTrue(UserDefaults.getUserDefaults().getLong("timerLastReload", 0) >= now);
        // -1 means no row mentions "Water main", the story that was killed.
        assertEquals(-1, rows((ListView) act.findViewById(R.id.mainStoryList)).indexOf("Water main"));
    }
}
