/*
 * Robolectric tests of the scrolling media list. Both tests store story 1001 and open the activity
 * asking to jump to media item 2. The first test raises the ad frequency in the server's config so
 * that ads sit between items, then checks the cell order, the initial scroll, a tap into the
 * paging viewer, sharing, and the ad cell no longer displaying once it scrolls away. The second
 * test toggles the server's failing flag to show the video cell's placeholder while the video id
 * lookup fails, and only the thumbnail once it succeeds.
 */
package com.solvalor.barcelona.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.welvotec.library.feeds.RecyclerViewFeedAdapter;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.ads.DFPAd;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.layout.cells.ItemViewType;
import com.solvalor.barcelona.mediaDetail.ContentMediaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollingMediaActivityTest {

    /**
     * JUnit builds a new test instance for each method, so the config edit and the failing flag do
     * not carry over to the other test.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void aGalleryListsItsMediaAndAnAdJumpsToTheTappedItemOpensItAndShares() throws Exception {
        // an ad after every item, two at most
        api.server.configJson = api.server.configJson.replace("\"story_frequency\": 3", "\"story_frequency\": 1");
        // storeStory fetches the config after the edit above, so the stored config carries the new
        // frequency.
        MediaScreens.storeStory("1001");
        // The third argument, 2, is a media index and not a list position; the assertions below
        // show the two differ once ads are present.
        Intent intent = ScrollingMediaActivity.createIntent(RuntimeEnvironment.getApplication(),
                new ContentMediaSource("1001", "single_stories"), 2, Optional.<NavigationContext>absent());
        ScrollingMediaActivity activity = Robolectric.buildActivity(ScrollingMediaActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the adapter has items, then drains the looper once more so layout and the
        // initial jump have run.
        MediaScreens.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        // two photos and the video, with an ad after each of the first two
        int[] types = new int[list.getAdapter().getItemCount()];
        // Reads the view type of every adapter position, in list order.
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        // Media items 0, 1 and 2 land at list positions 0, 2 and 4, because an ad follows each of
        // the first two.
        assertEquals(5, types.length);
        assertEquals(ItemViewType.GALLERY_IMAGE_CELL.ordinal(), types[0]);
        assertEquals(ItemViewType.DFP_AD_CELL.ordinal(), types[1]);
        assertEquals(ItemViewType.GALLERY_IMAGE_CELL.ordinal(), types[2]);
        assertEquals(ItemViewType.DFP_AD_CELL.ordinal(), types[3]);
        assertEquals(ItemViewType.GALLERY_VIDEO_CELL.ordinal(), types[4]);
        // the jump to media item 2 shows the video, not the photo at list position 2
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Media item 2 maps to list position 4, the video, and that cell is the first one fully
        // visible after the jump.
        assertEquals(4, layout.findFirstCompletelyVisibleItemPosition());

        // Clicking list position 4 starts the paging viewer at content position 2, the media index
        // with the ads left out of the count.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent paging = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagingMediaActivity.class.getName(), paging.getComponent().getClassName());
        // The extra's key is the paging activity's class name plus ".contentPosition"; the default
        // of -1 would show the extra was missing.
        assertEquals(2, paging.getIntExtra(PagingMediaActivity.class.getName() + ".contentPosition", -1));

        // Without a registered chooser the share intent could not resolve and no activity would be
        // recorded as started.
        MediaScreens.addShareTarget();
        ((Toolbar) activity.findViewById(R.id.barcelona_toolbar)).getMenu().performIdentifierAction(R.id.share_menu_item, 0);
        assertEquals("https://www.newsapp.example/news/local/new-transit-line-opens", MediaScreens.sharedText(activity));

        // back to the top: the ad cell leaves the list during that layout
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Feed content index 3 is the second ad, matching list position 3, so feed content and
        // list positions line up one to one.
        assertFalse(((DFPAd) ((RecyclerViewFeedAdapter<?>) list.getAdapter()).getFeed().getContent().get(3)).getAdIsDisplaying());
    }

    @Test
    public void aVideoCellShowsThePlaceholderWhileItsVideoCannotBeFoundAndOnlyTheThumbnailOnceItCan() throws Exception {
        // Stored before the failing flag is set, so the story is in place and only the later video
        // id lookup fails.
        MediaScreens.storeStory("1001");
        // the video's YouTube id cannot be looked up for now
        api.server.failing = true;
        Intent intent = ScrollingMediaActivity.createIntent(RuntimeEnvironment.getApplication(),
                new ContentMediaSource("1001", "single_stories"), 2, Optional.<NavigationContext>absent());
        ScrollingMediaActivity activity = Robolectric.buildActivity(ScrollingMediaActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without the config edit no ad comes before the video here, so adapter position 2 is the
        // video cell, the same as its media index.
        MediaScreens.idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        View cell = list.findViewHolderForAdapterPosition(2).itemView;
        View placeholder = cell.findViewById(R.id.cell_gallery_video_youTube_thumbnail_placeholder);
        // The placeholder shows once the failed lookup has come back.
        MediaScreens.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);

        // the cell bound again, as the list does, once the lookup works
        api.server.failing = false;
        // Rebinds every visible cell; the assertions keep using the view found earlier, so they
        // rely on the rebind reusing that cell.
        list.getAdapter().notifyDataSetChanged();
        // The thumbnail's content description carries the looked-up video id, which shows the
        // lookup succeeded on the rebind.
        MediaScreens.idleUntil(() -> "yt-transit-0001".equals(cell.findViewById(R.id.cell_gallery_video_youTube_thumbnail).getContentDescription()));
        assertEquals(View.GONE, placeholder.getVisibility());
    }
}
