/*
 * Each test launches the app anew, and the first two open the Hockey club story from the main list
 * before using its toolbar. Each test then reads the effect from Android objects: the story
 * WebView's settings, the chooser intent the activity started, or the about WebView's last loaded
 * URL.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;

import org.junit.Test;

/**
 * The story toolbar's text size and share, and the main toolbar's about page.
 */
public class StoryToolsTest extends BradaniaTestSupport {

    @Test
    public void textSizeChangesTheStoryFont() {
        launch();
        clickRow((ListView) act.findViewById(R.id.mainStoryList), "Hockey club");
        menu(R.id.text_size);
        // Item 2 of the size dialog is expected to give the story WebView a default font size of
        // 24.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals(24, ((WebView) act.findViewById(R.id.storyWebView)).getSettings().getDefaultFontSize());
    }

    @Test
    public void shareSendsTheTitleAndAShortenedLink() {
        launch();
        clickRow((ListView) act.findViewById(R.id.mainStoryList), "Hockey club");
        menu(R.id.share);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser under EXTRA_INTENT. Its subject is the full
        // headline, and its text is a short /s/ link on the test server.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hockey club wins in overtime", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(server.base() + "/s/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutLoadsTheAboutPage() {
        launch();
        menu(R.id.about);
        // Checked before the URL, since the menu item switches the shown view as well as loading
        // the page.
        assertEquals(Constants.ABOUT_VIEW, shownView());
        assertEquals(server.base() + "/about", shadowOf((WebView) act.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
    }
}
