/*
 * Long-presses the logo, picks the second entry in the server picker, and checks the effects. The
 * base domain moves to a second local server, and the main list empties at once. The same stories
 * then reload from the new host, and the about page loads from there too. The rows captured before
 * the switch are the expected rows after the reload, so both servers must serve the same stories.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;

import org.junit.Test;

import host.BradaniaHost;
import host.BradaniaServer;

public class SelectServerControllerTest extends BradaniaTestSupport {

    @Test
    public void aLongPressOnTheLogoSwitchesTheServerAndReloads() throws Exception {
        launch();
        ListView main = act.findViewById(R.id.mainStoryList);
        String stories = rows(main);
        // Staging is a second stand-in.
        BradaniaServer staging = new BradaniaServer();
        // Set before the long press, because once item 1 is picked BASE_DOMAIN must equal this
        // host.
        System.setProperty("bradania.server.staging", staging.host());
        try {
            act.findViewById(R.id.npLogoButton).performLongClick();
            AlertDialog picker = dialog();
            assertEquals("Pick a Server", shadowOf(picker).getTitle());
            shadowOf(picker).clickOnItem(1);
            assertEquals(staging.host(), Constants.BASE_DOMAIN);
            // The reload runs asynchronously, so the empty list is seen here, before the wait on
            // isCurrentlyLoadingFeed below.
            assertEquals(0, main.getAdapter().getCount());

            BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
            assertEquals(stories, rows(main));
            menu(R.id.about);
            assertEquals(staging.base() + "/about", shadowOf((WebView) act.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
        } finally {
            // Stopped in finally so that a failing assertion does not leave the second server
            // running.
            staging.stop();
        }
    }
}
