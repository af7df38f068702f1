/*
 * Covers loading the main feed. In the first test the server is down, and the loading dialog ends
 * up closed. In the second, a response that sends one channel and then hangs ends in a timeout
 * dialog with the list shown. In the third, an edited feed is shown exactly as sent and matches
 * the list rebuilt offline from the database. Two of the tests run their own HttpServer on a free
 * loopback port and replace the BASE_DOMAIN that the base setup pointed at the shared server.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import host.BradaniaHost;

public class LoadMainStoryListControllerTest extends BradaniaTestSupport {
    /**
     * Set only by serveFeed and stopped after each test; stop(0) does not wait for exchanges still
     * open.
     */
    private HttpServer feedServer;

    @After
    public void stopFeedServer() {
        if (feedServer != null)
            feedServer.stop(0);
    }

    @Test
    public void aFeedFailureClosesTheLoadingDialog() {
        // Stopped before launch, so the very first feed request fails.
        server.stop();
        launch();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading stories...", shadowOf(loading).getMessage());
        // The dialog is still the latest one shown, but it has been dismissed.
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFeedThatStallsTimesOutAndTheStoredStoriesAreShown() throws Exception {
        // A server that sends the feed's first channel, then nothing more.
        String feed = feed();
        // 10 is the length of "</channel>", so the bytes end just after the first channel's
        // closing tag.
        byte[] firstChannel = feed.substring(0, feed.indexOf("</channel>") + 10).getBytes("UTF-8");
        // Holds the handler thread, and with it the open response, until the finally block
        // releases it.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; a backlog of 0 uses the default.
        HttpServer stalled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalled.createContext("/", ex -> {
            // Any path other than the feed gets a 404 with no body.
            if (!ex.getRequestURI().getPath().endsWith("/stories/feed")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            // A length of 0 means a chunked response of unknown length, so the app keeps reading
            // after the first channel.
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(firstChannel);
            // Flushed so the first channel reaches the app before the handler blocks.
            out.flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
            out.close();
        });
        stalled.start();
        Constants.BASE_DOMAIN = "127.0.0.1:" + stalled.getAddress().getPort();
        try {
            // start() is used rather than launch(), because launch waits for the load to end and
            // here only the timeout ends it.
            start(true);
            idleFor(3);
            ListView main = act.findViewById(R.id.mainStoryList);
            // The first channel is listed while the response is still open.
            BradaniaHost.idleUntil(() -> main.getAdapter().getCount() > 0);
            // Each update the parser still publishes restarts the 30 s timer, so the clock moves
            // on until the timer has ended the load.
            BradaniaHost.idleUntil(() -> {
                // Each pass moves the clock on by 30 seconds.
                idleFor(30);
                return !NPApplicationController.getInstance().isCurrentlyLoadingFeed();
            });
            AlertDialog timedOut = dialog();
            assertEquals("Network timed out", shadowOf(timedOut).getMessage());
            assertEquals("Featured\nCouncil approves new bridge over the river\nTop Stories\n"
                    + "Snowstorm closes schools across the region\nHospital opens its new emergency wing\n"
                    + "Train service to the airport starts in spring\n", rows(main));
        } finally {
            // Runs even when an assertion fails; the latch is released before stop so the handler
            // thread can close its response.
            release.countDown();
            stalled.stop(0);
        }
    }

    @Test
    public void theFeedIsShownAsSentAndTheStoredListShowsTheSame() throws Exception {
        // Two promoted stories, a story sent again in a later channel, and a search results channel.
        String feed = feed().replace("<guid>2001</guid>\n", "<guid>2001</guid>\n<promoted>1</promoted>\n")
                .replace("<title>arts_and_life</title>", "<title>search_results</title>");
        int item = feed.indexOf("<item>\n<guid>1002</guid>");
        int cityEnd = feed.indexOf("</channel>", feed.indexOf("<title>city</title>"));
        // The +8 takes "</item>" plus the character after it; this copy of item 1002 goes in just
        // before the city channel closes, so story 1002 is sent a second time.
        serveFeed(feed.substring(0, cityEnd) + feed.substring(item, feed.indexOf("</item>", item) + 8)
                + feed.substring(cityEnd));
        // The promoted story joins the Featured section, and the renamed channel is listed under a
        // Search Results header.
        String list = "Featured\nCouncil approves new bridge over the river\nMarket square gets a winter skating rink\n"
                + "Top Stories\nSnowstorm closes schools across the region\nHospital opens its new emergency wing\n"
                + "Train service to the airport starts in spring\n"
                + "City\nResidents ask for a crossing near the school\nOld mill to become an arts centre\n"
                + "Water main break floods the east end\n"
                + "Sports\nHockey club wins in overtime\nMarathon route changes for the bridge works\n"
                + "Local swimmer qualifies for the nationals\n"
                + "Search Results\nSymphony plays a winter festival of new music\nA bakery's rye bread wins a national prize\n";
        launch();
        assertEquals(list, rows((ListView) act.findViewById(R.id.mainStoryList)));

        controller.pause().stop().destroy();
        // Started offline, so the second list can only come from the stored stories.
        start(false);
        idleFor(3);
        assertEquals(list, rows((ListView) act.findViewById(R.id.mainStoryList)));
    }

    private String feed() throws IOException {
        // Reads the shared server's feed as text, so tests can edit it before serving it
        // themselves.
        try (InputStream in = new URL(server.base() + "/stories/feed").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Serves this feed in the stand-in's place; every other path is sent on to the stand-in. */
    private void serveFeed(String feed) throws IOException {
        // Encoded once; each request is sent the same bytes with their exact length.
        byte[] body = feed.getBytes("UTF-8");
        feedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feedServer.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/stories/feed")) {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else {
                // Other paths are redirected with a 302 to the same path and query on the shared
                // server, so images and assets still load.
                ex.getResponseHeaders().set("Location", "http://" + server.host() + ex.getRequestURI());
                ex.sendResponseHeaders(302, -1);
            }
            // Closing the exchange ends the response in both branches.
            ex.close();
        });
        feedServer.start();
        Constants.BASE_DOMAIN = "127.0.0.1:" + feedServer.getAddress().getPort();
    }
}
