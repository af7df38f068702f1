/*
 * Taps a story and waits until the page is stored on disk, shown, and its hero image reloaded. It
 * then compares the stored HTML with the server's copy, requires a non-empty stored image, and
 * returns to the main list with Back.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import host.BradaniaHost;

public class ViewStoryControllerTest extends BradaniaTestSupport {

    @Test
    public void aTappedStoryIsStoredWithItsHeroImageAndShownAndBackReturnsToTheList() throws Exception {
        launch();
        clickRow((ListView) act.findViewById(R.id.mainStoryList), "Snowstorm closes schools");
        assertEquals(Constants.STORY_WEB_VIEW, shownView());

        WebView web = act.findViewById(R.id.storyWebView);
        // The stored story's folder is named by its id, 1002, the same id as in the server path
        // read below.
        File dir = new File(Constants.STORIES_DIRECTORY, "1002");
        // The page is stored and shown from disk, then the hero image arrives and is reloaded.
        BradaniaHost.idleUntil(() -> "javascript:reload_hero_image();".equals(shadowOf(web).getLastLoadedUrl()));
        String page;
        // Read straight from the server so the expected page is exactly what the app downloaded;
        // both sides are decoded as UTF-8 before comparing.
        try (InputStream in = new URL(server.base() + "/stories/1002/story.html").openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        assertEquals(page, new String(Files.readAllBytes(new File(dir, "story.html").toPath()), "UTF-8"));
        // Only a non-empty file is required here; the image bytes themselves are not compared.
        assertTrue(new File(dir, "big.jpg").length() > 0);

        act.onBackPressed();
        assertEquals(Constants.MAIN_STORY_LIST, shownView());
    }
}
