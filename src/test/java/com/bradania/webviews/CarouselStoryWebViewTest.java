package com.bradania.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.BradaniaTestSupport;
import com.bradania.R;
import com.bradania.constants.Constants;
import com.bradania.controller.NPApplicationController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.BradaniaHost;

/**
 * The tablet screen: category bar, header logo and colour, more stories, story dots, swiping
 * between stories and rotation.
 */
@Config(qualifiers = "xlarge-land")
public class CarouselStoryWebViewTest extends BradaniaTestSupport {

    @Test
    public void onATabletStoriesAreSwipedThroughBesideTheOthersOfTheirCategory() {
        launch();
        LinearLayout bar = act.findViewById(R.id.categoryBar);
        assertEquals("Top Stories\nCity\nSports\nArts And Life\n", BradaniaHost.visibleText(bar));
        assertEquals(7, bar.getChildCount());
        assertTrue(((TextView) act.findViewById(R.id.lastUpdated)).getText().toString().startsWith("Last updated\n"));
        View header = act.findViewById(R.id.header);
        assertEquals(Color.parseColor("#ffcc00"), ((ColorDrawable) header.getBackground()).getColor());

        // The category bar opens City, whose logo and colour the header takes.
        bar.getChildAt(2).performClick();
        assertEquals(Constants.SINGLE_CATEGORY_STORY_LIST, shownView());
        BradaniaHost.idleUntil(() -> ((ColorDrawable) header.getBackground()).getColor() == Color.rgb(200, 30, 30));

        clickRow((ListView) act.findViewById(R.id.singleCategoryStoryList), "Residents ask");
        assertEquals(Constants.STORY_WEB_VIEW, shownView());
        assertEquals("More Stories\nMarket square gets a winter skating rink\nResidents ask for a crossing near the school\n"
                + "Old mill to become an arts centre\nWater main break floods the east end\n",
                rows((ListView) act.findViewById(R.id.moreStoriesList)));
        ViewGroup dots = act.findViewById(R.id.storyDots);
        assertEquals(4, dots.getChildCount());

        // A fling to the left brings the next story in from the right-hand web view.
        fling(viewMan.getCustomWebView().getCurrent(), 600, 100);
        assertEquals(Constants.NEXT_WEB_VIEW, viewMan.getFlipper().getDisplayedChild());
        assertEquals("Old mill to become an arts centre", viewMan.getCurrentVisibleItem().getTitle());
        assertEquals(Constants.NEXT_WEB_VIEW, NPApplicationController.getInstance().getCurrentWebView());

        // Turned upright, the header narrows and the more stories list gives way to the story.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, viewMan.getCurrentOrientation());
        assertEquals(120, header.getLayoutParams().width);
        assertEquals(View.GONE, act.findViewById(R.id.moreStories).getVisibility());
    }

    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
