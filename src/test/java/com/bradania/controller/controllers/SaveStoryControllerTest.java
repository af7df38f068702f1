/*
 * Saves a story from its menu and confirms, checks that its saved date is set and that it appears
 * in the saved list. It then opens it from there, removes it through its menu, and checks that the
 * saved list shows only its empty-state row.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.dao.StoryDao;

import org.junit.Test;

public class SaveStoryControllerTest extends BradaniaTestSupport {

    @Test
    public void aStorySavedFromItsMenuIsListedUntilItIsRemoved() throws Exception {
        launch();
        // The DAO is used to read each story's saved date straight from the database.
        StoryDao dao = act.getHelper().getStoryDao();
        clickRow((ListView) act.findViewById(R.id.mainStoryList), "Hospital opens");
        menu(R.id.save);
        AlertDialog confirm = dialog();
        assertEquals("Are you sure you want to save this article?", shadowOf(confirm).getMessage());
        tap(confirm, AlertDialog.BUTTON_POSITIVE);
        // A saved date above zero marks the story as saved; 1003 is the story just opened.
        assertTrue(dao.getStoryWithGuid("1003").getSavedDate() > 0);

        act.onBackPressed();
        menu(R.id.saved);
        assertEquals(Constants.SAVED_STORY_LIST, shownView());
        ListView saved = act.findViewById(R.id.savedStoryList);
        assertEquals("Saved Stories\nHospital opens its new emergency wing\n", rows(saved));

        clickRow(saved, "Hospital opens");
        // On a saved story this menu item asks to remove it, and the positive button confirms.
        menu(R.id.saved_story);
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        // A saved date of 0 means the story is no longer saved.
        assertEquals(0, dao.getStoryWithGuid("1003").getSavedDate());

        // Back from the story returns to the saved list, now showing how to save one.
        act.onBackPressed();
        assertEquals(Constants.SAVED_STORY_LIST, shownView());
        assertEquals("Saved Stories\nNo saved stories Tap Save on a story to keep it here for reading offline.\n", rows(saved));
    }
}
