/*
 * Opens a category from its section header row in the main list, then reaches another category
 * through the categories menu. The shown view and the list rows are checked at each step.
 */
package com.bradania.controller.controllers;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;

import org.junit.Test;

public class ViewCategoryControllerTest extends BradaniaTestSupport {

    @Test
    public void aSectionHeaderOpensTheWholeCategoryAndTheMenuListsTheCategories() {
        launch();
        clickRow((ListView) act.findViewById(R.id.mainStoryList), "City");
        assertEquals(Constants.SINGLE_CATEGORY_STORY_LIST, shownView());
        ListView single = act.findViewById(R.id.singleCategoryStoryList);
        // The first row is the category's title, followed by each of its stories, one per line.
        assertEquals("City\nMarket square gets a winter skating rink\nResidents ask for a crossing near the school\n"
                + "Old mill to become an arts centre\nWater main break floods the east end\n", rows(single));

        menu(R.id.categories);
        assertEquals(Constants.CATEGORY_LIST, shownView());
        ListView categories = act.findViewById(R.id.categoryList);
        // The categories list also begins with its own title row, ahead of the four category
        // names.
        assertEquals("Categories\nTop Stories\nCity\nSports\nArts And Life\n", rows(categories));

        // The same singleCategoryStoryList is refilled for Sports, and City's stories are replaced
        // rather than kept.
        clickRow(categories, "Sports");
        assertEquals(Constants.SINGLE_CATEGORY_STORY_LIST, shownView());
        assertEquals("Sports\nHockey club wins in overtime\nMarathon route changes for the bridge works\n"
                + "Local swimmer qualifies for the nationals\n", rows(single));
    }
}
