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
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import host.BradaniaHost;

public class LoadMainStoryListControllerTest extends BradaniaTestSupport {

    @Test
    public void aFeedFailureClosesTheLoadingDialog() {
        server.stop();
        launch();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading stories...", shadowOf(loading).getMessage());
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFeedThatStallsTimesOutAndTheStoredStoriesAreShown() throws Exception {
        // A server that sends the feed's first channel, then nothing more.
        String feed;
        try (InputStream in = new URL(server.base() + "/stories/feed").openStream()) {
            feed = new String(in.readAllBytes(), "UTF-8");
        }
        byte[] firstChannel = feed.substring(0, feed.indexOf("</channel>") + 10).getBytes("UTF-8");
        CountDownLatch release = new CountDownLatch(1);
        HttpServer stalled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalled.createContext("/", ex -> {
            if (!ex.getRequestURI().getPath().endsWith("/stories/feed")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.write(firstChannel);
            out.flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.close();
        });
        stalled.start();
        Constants.BASE_DOMAIN = "127.0.0.1:" + stalled.getAddress().getPort();
        try {
            start(true);
            idleFor(3);
            ListView main = act.findViewById(R.id.mainStoryList);
            BradaniaHost.idleUntil(() -> main.getAdapter().getCount() > 0);
            idleFor(30);
            AlertDialog timedOut = dialog();
            assertEquals("Network timed out", shadowOf(timedOut).getMessage());
            assertEquals("Featured\nCouncil approves new bridge over the river\nTop Stories\n"
                    + "Snowstorm closes schools across the region\nHospital opens its new emergency wing\n"
                    + "Train service to the airport starts in spring\n", rows(main));
        } finally {
            release.countDown();
            stalled.stop(0);
        }
    }
}
