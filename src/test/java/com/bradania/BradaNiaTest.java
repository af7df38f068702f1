/*
 * Runs Robolectric start-up tests of the app against a recording server, using helpers inherited
 * from BradaniaTestSupport. The first test follows a first start from the sponsor view to the
 * loaded story list and a thumbnail fetch, then restarts with start(false) and checks that the
 * same rows appear with no new feed request. The second test shapes the database like a version-1
 * file before launch, then checks the list both right after launch and after a restart.
 */
package com.bradania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.bradania.controller.NPApplicationController;
import com.bradania.dao.SqliteHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import host.BradaniaHost;

public class BradaNiaTest extends BradaniaTestSupport {

    /**
     * The list's rows are compared as one string, so the section order, the story order and the
     * trailing newline all count.
     */
    private static final String MAIN_LIST = "Featured\nCouncil approves new bridge over the river\n"
            + "Top Stories\nSnowstorm closes schools across the region\nHospital opens its new emergency wing\n"
            + "Train service to the airport starts in spring\n"
            + "City\nMarket square gets a winter skating rink\nResidents ask for a crossing near the school\n"
            + "Old mill to become an arts centre\n"
            + "Sports\nHockey club wins in overtime\nMarathon route changes for the bridge works\n"
            + "Local swimmer qualifies for the nationals\n"
            + "Arts And Life\nSymphony plays a winter festival of new music\nA bakery's rye bread wins a national prize\n";

    @Test
    public void startShowsTheSplashThenTheFeedWithThumbnailsAndOfflineTheStoredStories() {
        start(true);
        View sponsor = act.findViewById(R.id.sponsor);
        assertEquals(View.VISIBLE, sponsor.getVisibility());
        idleFor(3);
        assertEquals(View.GONE, sponsor.getVisibility());
        // Reading the rows before loading stops could see a partial list.
        BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
        ListView list = act.findViewById(R.id.mainStoryList);
        assertEquals(MAIN_LIST, rows(list));
        // The rows on screen fetch their thumbnails into the stories' folders.
        BradaniaHost.layout(act);
        // Waits for story 1002's thumbnail to be cached before checking that the server saw the
        // request for it.
        BradaniaHost.idleUntil(() -> NPApplicationController.getThumbnailCache().containsKey("1002"));
        assertTrue(server.requests.contains("/apps/np.weml/stories/1002/thumb.jpg"));

        controller.pause().stop().destroy();
        // Counted before the restart, so the check after it proves the second start made no feed
        // request, however many the first start made.
        int feedRequests = Collections.frequency(server.requests, "/apps/np.weml/stories/feed");
        start(false);
        idleFor(3);
        assertEquals(feedRequests, Collections.frequency(server.requests, "/apps/np.weml/stories/feed"));
        assertEquals(MAIN_LIST, rows((ListView) act.findViewById(R.id.mainStoryList)));
    }

    @Test
    public void aDatabaseOfTheFirstVersionIsUpgradedAndTheFeedStored() {
        // Version 1 had no ad and analytics columns on its categories.
        SqliteHelper old = new SqliteHelper(RuntimeEnvironment.getApplication(), "NpReader.db", null, 1);
        SQLiteDatabase db = old.getWritableDatabase();
        // Replacing Category with the narrower table makes the file look like a version-1
        // database, so launch() must run the upgrade before the feed can be stored.
        db.execSQL("DROP TABLE `Category`");
        db.execSQL("CREATE TABLE `Category` (`title` VARCHAR , `description` VARCHAR NOT NULL , `catImage` VARCHAR ,"
                + " `bgColor` VARCHAR , `link` VARCHAR NOT NULL , `lastBuildDate` VARCHAR NOT NULL , PRIMARY KEY (`title`) )");
        // Closed so that launch() opens the file itself at the current version.
        old.close();

        launch();
        assertEquals(MAIN_LIST, rows((ListView) act.findViewById(R.id.mainStoryList)));
        controller.pause().stop().destroy();
        // The rows after this restart show that the feed was stored in the upgraded database.
        start(false);
        idleFor(3);
        assertEquals(MAIN_LIST, rows((ListView) act.findViewById(R.id.mainStoryList)));
    }
}
