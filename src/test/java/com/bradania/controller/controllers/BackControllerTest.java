/*
 * Opens the City category and then a story, and presses back twice, checking the flipper's view
 * each time and the main list's restored scroll position. It then uses the menu to go to About and
 * back home, and a last back press from the main list finishes the activity.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;

import org.junit.Test;

import host.BradaniaHost;

public class BackControllerTest extends BradaniaTestSupport {

    @Test
    public void backRetracesTheViewsThenLeavesAndTheMenuGoesHome() {
        launch();
        ListView main = act.findViewById(R.id.mainStoryList);
        clickRow(main, "City");
        clickRow((ListView) act.findViewById(R.id.singleCategoryStoryList), "Old mill");
        assertEquals(Constants.STORY_WEB_VIEW, shownView());

        act.onBackPressed();
        assertEquals(Constants.SINGLE_CATEGORY_STORY_LIST, shownView());
        act.onBackPressed();
        assertEquals(Constants.MAIN_STORY_LIST, shownView());
        // Back on the main list where the category was: the featured rows, then four rows a category.
        BradaniaHost.layout(act);
        // A worked case: two Featured rows (header and one story), then one category of four rows
        // (header and three stories) before City, so 1 * 4 + 2 = 6.
        assertEquals(1 * 4 + 2, main.getFirstVisiblePosition());

        menu(R.id.about);
        assertEquals(Constants.ABOUT_VIEW, shownView());
        menu(R.id.np_home);
        assertEquals(Constants.MAIN_STORY_LIST, shownView());

        // The activity is not finishing before this back press, so only back from the main list
        // ends it.
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
