/*
 * Searches online and checks that results come from the server, including an empty-result row.
 * Offline, the saved stories are searched by title and by stored page text, after an error dialog
 * titled "Problem getting search results" has been shown.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;

import org.junit.Test;
import org.robolectric.Shadows;

import host.BradaniaHost;

public class SearchControllerTest extends BradaniaTestSupport {

    @Test
    public void theServerIsSearchedOnlineAndAnEmptyResultSaysSo() {
        launch();
        menu(R.id.search);
        assertEquals(Constants.SEARCH_VIEW, shownView());
        ListView results = act.findViewById(R.id.searchStoriesList);

        search("Bridge");
        // Results arrive asynchronously, so the test waits until the rows match exactly.
        BradaniaHost.idleUntil(() -> rows(results).equals("Search Results\nCouncil approves new bridge over the river\n"
                + "Marathon route changes for the bridge works\n"));
        search("zebra");
        // An empty result is shown as a row under the header rather than as an empty list.
        BradaniaHost.idleUntil(() -> rows(results).equals("Search Results\nNo stories matched your search.\n"));
    }

    @Test
    public void offlineTheSavedStoriesAreSearchedByTitleAndPage() {
        launch();
        clickRow((ListView) act.findViewById(R.id.mainStoryList), "Council approves");
        // Waits until the page is stored before saving, so the offline search has page text to
        // match.
        BradaniaHost.idleUntil(() -> new java.io.File(Constants.STORIES_DIRECTORY, "1001/story.html").exists());
        menu(R.id.save);
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        act.onBackPressed();

        setOnline(false);
        menu(R.id.search);
        // "voted" is only in the stored page, not in the title.
        search("voted");
        // The error dialog is shown, but the offline matches are still listed.
        assertEquals("Problem getting search results", Shadows.shadowOf(dialog()).getTitle());
        assertEquals("Search Results\nCouncil approves new bridge over the river\n",
                rows((ListView) act.findViewById(R.id.searchStoriesList)));
    }

    private void search(String text) {
        ((EditText) act.findViewById(R.id.searchInput)).setText(text);
        act.findViewById(R.id.search_button).performClick();
    }
}
