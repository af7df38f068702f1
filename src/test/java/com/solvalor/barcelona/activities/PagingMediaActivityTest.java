/*
 * Robolectric tests of the paging media viewer, run against the API server rule. Each test opens
 * the activity on one story's media and then waits on the main looper through
 * MediaScreens.idleUntil, because photos load on another thread. The first test stores the story
 * up front and checks paging, the caption and position text, taps that hide and show the title
 * bar, the storage permission gate on sharing, and the back button. The second test opens a story
 * that was never stored, expects the error view, then stores the story and retries.
 */
package com.solvalor.barcelona.activities;

import static com.solvalor.barcelona.activities.MediaScreens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.StatusView;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.fragments.ImageDetailFragment;
import com.solvalor.barcelona.mediaDetail.ContentMediaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PagingMediaActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule and
     * its own server state.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Set by open and read by every helper below, so open must run before text or currentPage.
     */
    private PagingMediaActivity activity;

    private void open(String storyId) {
        // Builds an intent for media position 0 of the story in the "single_stories" collection
        // with no navigation context; setup runs create, start and resume, and the idle afterwards
        // drains work those steps posted.
        Intent intent = PagingMediaActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 0,
                new ContentMediaSource(storyId, "single_stories"), Optional.<NavigationContext>absent());
        activity = Robolectric.buildActivity(PagingMediaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Trimmed, so assertions compare only the visible words.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private ImageDetailFragment currentPage() {
        // Asks the adapter for the item at the pager's current position and casts it, so every
        // page is treated as an ImageDetailFragment.
        ViewPager pager = activity.findViewById(R.id.activity_media_detail_view_pager);
        return (ImageDetailFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void photosSwipeWithCaptionAndPositionTapTogglesTheChromeAndAPhotoIsShared() throws Exception {
        // Stored before opening; the second test shows that opening without it gives the error
        // view.
        MediaScreens.storeStory("1004");
        open("1004");
        final View shareButton = activity.findViewById(R.id.activity_media_detail_share_button);
        // An enabled share button is the sign that the first photo has loaded; the wait gives up
        // after ten seconds.
        idleUntil(shareButton::isEnabled);
        // The indicator counts from one while the pager counts from zero, so item 0 reads "1 of
        // 3".
        assertEquals("1 of 3", text(R.id.activity_media_detail_item_indicator_text_view));
        assertEquals("Tulips. Ann Lee.", text(R.id.activity_media_detail_caption_text_view));

        ((ViewPager) activity.findViewById(R.id.activity_media_detail_view_pager)).setCurrentItem(1);
        // Waits for both the new page's media and the share button before the indicator and
        // caption are read.
        idleUntil(() -> currentPage().mediaDidLoad() && shareButton.isEnabled());
        assertEquals("2 of 3", text(R.id.activity_media_detail_item_indicator_text_view));
        assertEquals("Crocuses. Ann Lee.", text(R.id.activity_media_detail_caption_text_view));

        View title = activity.findViewById(R.id.activity_media_detail_title_relative_layout);
        // The tap sends a down and then an up at (10, 10), 50 ms apart; the title bar then
        // animates, so a further second of looper time lets that finish before its translation is
        // read.
        MediaScreens.tap(currentPage().getView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A negative translation means the bar has slid up out of view; the second tap must bring
        // it back to exactly 0.
        assertTrue(title.getTranslationY() < 0);
        MediaScreens.tap(currentPage().getView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, title.getTranslationY(), 0f);

        // refused: the viewer asks, then says why it can't share
        shareButton.performClick();
        // With the permission not yet granted, the first click asks for storage write permission
        // before anything is shared.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Replays a denial to the activity under request code 1; the activity answers with the
        // permission-required toast.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.image_share_permission_required), ShadowToast.getTextOfLatestToast());

        // With the permission granted and a chooser that can resolve, the same click now opens the
        // share sheet, and its text is compared with the expected web address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaScreens.addShareTarget();
        shareButton.performClick();
        assertEquals("https://www.newsapp.example/life/spring-flowers-gallery", MediaScreens.sharedText(activity));

        activity.findViewById(R.id.activity_media_detail_back_button).performClick();
        // The back button finishes the activity instead of leaving it in the background.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoadsTheMedia() throws Exception {
        // Opened without storeStory, so the first load fails and the status view shows.
        open("1002");
        StatusView statusView = activity.findViewById(R.id.activity_media_detail_no_content_view);
        Button retry = null;
        // Scans only the status view's direct children; if several are Buttons the last one wins,
        // and retry stays null if none is.
        for (int i = 0; i < statusView.getChildCount(); i++) {
            if (statusView.getChildAt(i) instanceof Button) {
                retry = (Button) statusView.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, statusView.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Stores the story first, so that the reload the retry starts finds it.
        MediaScreens.storeStory("1002");
        retry.performClick();
        // The status view going GONE is the sign that the media has loaded.
        idleUntil(() -> statusView.getVisibility() == View.GONE);
        assertEquals("1 of 2", text(R.id.activity_media_detail_item_indicator_text_view));
        assertEquals("The vote.", text(R.id.activity_media_detail_caption_text_view));
    }
}
