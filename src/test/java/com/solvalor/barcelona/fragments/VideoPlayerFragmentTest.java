/*
 * Opens PagingMediaActivity at the third media item of a stored story and checks its video page.
 * It waits until the share button is enabled, then finds the VideoPlayerFragment among the support
 * fragments. It checks the YouTube id shown by the player, the position indicator and the link
 * that sharing produces. The MediaScreens helpers store the story, register a share target and
 * read back the shared text.
 */
package com.solvalor.barcelona.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.MediaScreens;
import com.solvalor.barcelona.activities.PagingMediaActivity;
import com.solvalor.barcelona.analytics.NavigationContext;
import com.solvalor.barcelona.mediaDetail.ContentMediaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void aVideoPageCuesItsMappedYouTubeVideoAndSharesItsLink() throws Exception {
        MediaScreens.storeStory("1001");
        // the story's media: its featured photo, a body photo, then the Brightcove video
        Intent intent = PagingMediaActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 2,
                new ContentMediaSource("1001", "single_stories"), Optional.<NavigationContext>absent());
        // The index 2 passed to createIntent is zero-based, so the screen opens on the third of
        // three items.
        PagingMediaActivity activity = Robolectric.buildActivity(PagingMediaActivity.class, intent).setup().get();
        View shareButton = activity.findViewById(R.id.activity_media_detail_share_button);
        // The share button being enabled is the signal that the media list has loaded.
        MediaScreens.idleUntil(shareButton::isEnabled);

        // Keeps the last VideoPlayerFragment found; page stays null if there is none.
        VideoPlayerFragment page = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoPlayerFragment) {
                page = (VideoPlayerFragment) fragment;
            }
        }
        // the stand-in player shows the id of the video it was given
        assertEquals("yt-transit-0001", ((TextView) page.getView()).getText().toString());
        // Index 2 of three items reads "3 of 3".
        assertEquals("3 of 3", ((TextView) activity.findViewById(R.id.activity_media_detail_item_indicator_text_view)).getText().toString());

        // The storage permission is granted before sharing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaScreens.addShareTarget();
        shareButton.performClick();
        // The shared link is a YouTube watch URL built from the same id the player received.
        assertEquals("https://www.youtube.com/watch?v=yt-transit-0001", MediaScreens.sharedText(activity));
    }
}
